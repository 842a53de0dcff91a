/*
 * Stateless singleton slot that JowoSdk.init fills once before a remote init.
 */
package jowo;

public final class SessionHolder {
    public static SessionHolder instance;
}
