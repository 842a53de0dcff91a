/*
 * Ignores successful replies and only calls updateFlag when a request fails.
 */
package jowo;

public final class EmptyCallback extends StringResponseHandler {
    @Override
    public void onFailure(Exception e) {
        SdkUtils.updateFlag();
    }

    @Override
    public void onSuccess(String it) {
    }
}
