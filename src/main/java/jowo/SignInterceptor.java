/*
 * Rewrites every outgoing request that has a body so the server receives a signed JSON body and a
 * fixed set of identifying headers. intercept reads the body into memory and flattens a top-level
 * JSON object into a key-sorted map. If the body does not look like JSON it uses an empty map
 * instead. signRequest then adds appId, computes an MD5 hex signature over the sorted pairs plus
 * the app secret, sends the map with the signature as the new body, and replaces all headers.
 * Requests without a body pass through untouched, and the JowoSdk singleton's config must be
 * populated before any call.
 */
package jowo;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import lib.core.secure.store.SecretStore;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public final class SignInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            Request original = chain.request();
            // The rebuilt copy is what gets signed; the untouched original is what the bodyless
            // branch forwards.
            Request request = original.newBuilder().method(original.method(), original.body()).build();
            boolean hasBody = request != null && request.body() != null;

            if (hasBody) {
                Buffer buffer = new Buffer();
                // Draining the body into a buffer is the only way to read it here; the original
                // body is never sent, because signRequest always builds a new one.
                request.body().writeTo(buffer);
                String body = buffer.readUtf8();

                String url = request.url().url().toString();

                // Body text is logged only when the debug flag is on, and never for the
                // user-activity log endpoint.
                if (url != null && !url.contains("SdkUserLogs/saveUserActiveLogs")) {
                    String logMessage = "okhttp请求参数：bodyString: " + body;
                    if (jowo.DebugSettings.debug) {
                        Log.i("JOWOSdk", logMessage);
                    }
                }

                // Bodies that do not look like JSON are signed without their own fields
                if (jowo.SdkUtils.isEmpty(body) || (!(body.trim().startsWith("{") && body.trim().endsWith("}")) && !(body.trim().startsWith("[") && body.trim().endsWith("]")))) {
                    // A form or plain-text body such as a=1 yields an empty map, so the request
                    // goes out with a body of only appId and sign and the original content is
                    // dropped.
                    return chain.proceed(signRequest(request, new TreeMap<>()));
                } else {
                    JSONObject root = new JSONObject(body);
                    TreeMap<String, String> map = new TreeMap<>();
                    Iterator<String> keys = root.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString coerces non-string values to text, so {"page":1} is signed as
                        // page=1 and a nested object is signed as its JSON text.
                        map.put(key, root.getString(key));
                    }
                    return chain.proceed(signRequest(request, map));
                }

            } else {
                return chain.proceed(original);
            }
        } catch (Throwable e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

    /**
     * Precondition: request has a body, since its content type is read below. The params map is
     * mutated, gaining appId and sign, and its TreeMap ordering makes the signature independent of
     * the key order the client sent.
     */
    public static Request signRequest(Request request, TreeMap<String, String> params) {
        params.put("appId", JowoSdk.getInstance().config.appId);
        StringBuilder sb = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        // Example: {b=2, appId=X, a=1} becomes "a=1&appId=X&b=2", and the secret is then appended
        // with no separator.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append(stringBuilder.toString()).append(JowoSdk.getInstance().config.appSecret);
        String sign = "";
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] data = sb.toString().getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(data);
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF maps the signed byte into 0..255, and single digits get a
                // leading zero (0x0a gives "0a"), so the result is always 32 lowercase hex
                // characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            sign = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            sign = "";
        }
        // The original body's content type is reused for the rewritten JSON body.
        MediaType mediaType = request.body().contentType();
        //插入签署
        params.put("sign", sign);

        // Every value is written back as a string, so a number in the client body, e.g. 1, reaches
        // the server as "1"; sign was added only after hashing, so it is not part of its own
        // input.
        JSONObject root = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                root.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
        }

        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(mediaType, root.toString());
        Request.Builder requestBuilder = request.newBuilder();
        // A fresh builder is used, so all headers set on the original request are dropped and only
        // the ones added below are sent.
        Headers.Builder headerbuilder = new Headers.Builder();
        // The token is loaded lazily from preference key "ut". An empty string is stored when
        // preferences are unavailable, so after the first attempt the token is no longer null.
        if (JowoSdk.getInstance().token == null) {
            SharedPreferences preferences = jowo.PrefsHelper.getInstance().prefs;
            JowoSdk.getInstance().token = preferences != null ? preferences.getString("ut", "") : "";
        }
        // Authorization is added only for a non-empty token, whereas the token header below is
        // always added, even with an empty value.
        if (!jowo.SdkUtils.isEmpty(JowoSdk.getInstance().token)) {
            if (JowoSdk.getInstance().token == null) {
                SharedPreferences preferences = jowo.PrefsHelper.getInstance().prefs;
                JowoSdk.getInstance().token = preferences != null ? preferences.getString("ut", "") : "";
            }
            headerbuilder.add("Authorization", "Bearer " + JowoSdk.getInstance().token);
        }

        String appId = JowoSdk.getInstance().config.appId;
        if (!jowo.SdkUtils.isEmpty(appId)) {
            headerbuilder.add("appid", appId);
        }
        // OkHttp rejects null header values, so a null language, token or packageName fails here
        // and reaches the caller as an IOException via intercept.
        headerbuilder.add("language", JowoSdk.getInstance().getLanguage());
        headerbuilder.add("version", "1.0.10");
        headerbuilder.add("vcode", JowoSdk.SDK_VERSION_CODE);
        headerbuilder.add("deviceOs", "android");
        headerbuilder.add("source", "android");
        if (JowoSdk.getInstance().token == null) {
            SharedPreferences preferences = jowo.PrefsHelper.getInstance().prefs;
            JowoSdk.getInstance().token = preferences != null ? preferences.getString("ut", "") : "";
        }
        headerbuilder.add("token", JowoSdk.getInstance().token);
        headerbuilder.add("package", JowoSdk.getInstance().packageName);

        try {
            // The report value is encrypted with the config AES key and IV; any failure just omits
            // this header instead of failing the request.
            String reportEncrypted = AesCrypto.encrypt(
                    SecretStore.getInstance().getReport(),
                    JowoSdk.getInstance().config.aesKey,
                    JowoSdk.getInstance().config.aesIv
            );
            headerbuilder.add("report", reportEncrypted);
        } catch (Exception e) {
        }
        Headers headers = headerbuilder.build();
        // The HTTP method is preserved while the body is replaced by the signed JSON.
        return requestBuilder
                .headers(headers)
                .method(request.method(), requestBody)
                .build();
    }
}
