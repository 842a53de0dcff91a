/*
 * Base of the handlers that take the reply body as text: it reads the whole body as a string,
 * which reaches onSuccess as an Object.
 */
package jowo;

import java.io.IOException;

import okhttp3.Response;

public abstract class BaseResponseHandler extends ResponseHandler<Object> {
    @Override
    public final Object parseResponse(Response response) throws IOException {
        return response.body().string();
    }
}
