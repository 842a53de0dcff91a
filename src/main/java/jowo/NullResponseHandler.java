/*
 * Discards the response without reading it and ignores both success and failure.
 */
package jowo;

import okhttp3.Response;

public final class NullResponseHandler extends ResponseHandler<Void> {

    @Override
    public Void parseResponse(Response response) {
        return null;
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onSuccess(Void it) {

    }
}
