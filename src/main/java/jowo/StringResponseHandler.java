/*
 * Reads the whole response body as a string for subclasses that handle text replies.
 */
package jowo;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringResponseHandler extends ResponseHandler<String> {
    @Override
    public final String parseResponse(Response response) throws IOException {
        return response.body().string();
    }
}
