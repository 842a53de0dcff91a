/*
 * Callbacks for one HTTP exchange: one turns a Response into an object, the others take a success
 * value or a failure exception.
 */
package jowo;

import okhttp3.Response;

public abstract class ResponseHandler {

    public abstract Object parseResponse(Response response);

    public abstract void onSuccess(Object object);

    public abstract void onFailure(Exception e);
}
