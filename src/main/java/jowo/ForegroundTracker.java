/*
 * Empty type that ForegroundTrackerImpl implements and its getInstance returns.
 */
package jowo;

public interface ForegroundTracker {

}
