/*
 * Builds an OkHttp POST from a PostRequest and enqueues it asynchronously, so the reply reaches a
 * ResponseCallback that wraps the caller's handler. Timeouts are optional. When none is set, the
 * shared client is used as it is. Otherwise a copy of the client is built for this one call with
 * those timeouts.
 */
package jowo;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpCall {
    public final BaseRequest request;

    public Call call;

    public long readTimeout;
    public long writeTimeout;
    public long connectTimeout;


    public Request okRequest;

    public HttpCall(PostRequest request) {
        this.request = request;
    }

    public <T> void enqueue(ResponseHandler<T> handler) {
        // The cast always holds because the only constructor takes a PostRequest.
        PostRequest postRequest = (PostRequest) request;
        RequestBody requestBody = RequestBody.create(postRequest.mediaType, postRequest.content);
        okRequest = postRequest.requestBuilder.post(requestBody).build();
        // Once any timeout is set, each unset one defaults to 10 000 ms; e.g. readTimeout 5000
        // with the others 0 gives read 5000, write 10000, connect 10000.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            if (readTimeout <= 0) {
                readTimeout = 10 * 1000;
            }
            if (writeTimeout <= 0) {
                writeTimeout = 10 * 1000;
            }
            if (connectTimeout <= 0) {
                connectTimeout = 10 * 1000;
            }
            call = HttpClientManager.getInstance(null).client.newBuilder()
                    .retryOnConnectionFailure(true)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build().newCall(okRequest);
        } else {
            call = HttpClientManager.getInstance(null).client.newCall(okRequest);
        }

        call.enqueue(new ResponseCallback(HttpClientManager.getInstance(null), handler));
    }
}
