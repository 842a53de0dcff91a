/*
 * Base for HTTP requests: holds an OkHttp Request.Builder already set to the URL, and the
 * constructor rejects a null URL.
 */
package jowo;

import okhttp3.Request.Builder;

public abstract class BaseRequest{

    public final Builder requestBuilder = new Builder();

    public final int requestType;

    public Object tag;

    public BaseRequest(String url){

        this.requestType = 0;

        if (url != null){

            // tag is still null here, because nothing assigns it before this call.
            requestBuilder.url(url).tag(tag);
        } else {
            throw new IllegalArgumentException("url can not be null.");
        }
    }
}
