/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package jowo;

public interface SdkMarker {
}
