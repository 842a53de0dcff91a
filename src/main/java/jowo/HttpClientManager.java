/*
 * Holds the shared OkHttp client that JowoSdk.init hands in, and the executor through which
 * replies reach their handlers: ExecutorProvider's, which posts to the main thread on Android.
 */
package jowo;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public final class HttpClientManager {
    public static HttpClientManager instance;

    public OkHttpClient client;

    public final Executor executor = ExecutorProvider.instance.newExecutor();

    /**
     * A non-null client replaces the held one; HttpCall passes null to take the current client.
     */
    public static synchronized HttpClientManager getInstance(OkHttpClient client) {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        if (client != null) {
            instance.client = client;
        }
        return instance;
    }
}
