/*
 * Handler that discards everything: parsing yields null and both callbacks do nothing, so it fits
 * anywhere a handler is required but no outcome is acted on.
 */
package jowo;

import okhttp3.Response;

public final class NullResponseHandler2 extends jowo.ResponseHandler {

    @Override
    public final Object parseResponse(Response response) {
        return null;
    }

    @Override
    public final void onSuccess(Object object) {
    }

    @Override
    public final void onFailure(Exception e) {
    }
}
