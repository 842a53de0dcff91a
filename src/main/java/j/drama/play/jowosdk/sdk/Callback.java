/*
 * Receives the outcome of one SDK call; code 0 means success and the data is set.
 */
package j.drama.play.jowosdk.sdk;

public interface Callback<T> {

    void result(Result<T> result);
}
