/*
 * Callbacks for one HTTP exchange: one turns a Response into an object, the others take a success
 * value or a failure exception.
 */
package jowo;

import java.io.IOException;

import okhttp3.Response;

public abstract class ResponseHandler<T> {

    public abstract T parseResponse(Response response) throws IOException;

    public abstract void onSuccess(T object);

    public abstract void onFailure(Exception e);
}
