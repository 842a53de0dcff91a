/*
 * Holds the debug flag that turns on the SDK's log output.
 */
package jowo;

/**
 * ShortVideo 配置信息
 */
public abstract class DebugSettings {

    public static boolean debug = false;
}
