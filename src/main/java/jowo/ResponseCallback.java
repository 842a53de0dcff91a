/*
 * The OkHttp callback that HttpCall enqueues. The reply is parsed by the handler on OkHttp's
 * thread; the parsed value goes to onSuccess, and a network error, an HTTP error status or a
 * failed parse goes to onFailure, both through the manager's executor (the main thread on Android).
 */
package jowo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    public final HttpClientManager manager;
    public final ResponseHandler handler;

    public ResponseCallback(HttpClientManager manager, ResponseHandler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("network code: " + response.code());
            }
            Object body = handler.parseResponse(response);
            manager.executor.execute(() -> handler.onSuccess(body));
        } catch (Exception e) {
            fail(e);
        } finally {
            response.close();
        }
    }

    private void fail(Exception e) {
        manager.executor.execute(() -> handler.onFailure(e));
    }
}
