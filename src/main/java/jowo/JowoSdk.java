/*
 * Initializes the SDK. It stores the Application, creates the shared HTTP client with a signing
 * interceptor and 30-second timeouts, checks the package, decrypts the app secret and validates
 * the config. It then either reuses a stored token and user id or calls the remote SdkUser/init
 * endpoint. Both paths report through notifyResult, which sets the initialized flag that
 * checkInitialized later reads. Identifiers are cached in fields and persisted through
 * PrefsHelper, which works only once application is set, and init ends by registering the activity
 * lifecycle observer for foreground tracking.
 */
package jowo;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import j.drama.play.jowosdk.entity.response.InitResponse;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lib.app.guard.info.AppInfo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class JowoSdk {
    /**
     * Printed in the debug summary built by notifyResult.
     */
    public static final String SDK_VERSION_CODE = "11";
    public String token;

    /**
     * Assigned first in init; PrefsHelper.getInstance returns null until it is set, so every prefs
     * access below depends on that order.
     */
    public static Application application;
    /**
     * True only while the latest result passed to notifyResult had code 0.
     */
    public boolean initialized;
    public static JowoSdk instance;

    /**
     * Created lazily on first call; the method is synchronized, so concurrent callers share one
     * instance.
     */
    public static synchronized JowoSdk getInstance() {
        if (instance == null) instance = new JowoSdk();
        return instance;
    }

    public SdkConfig config;
    public String userId;
    public String language;
    public String packageName;
    public static void init(Application application, String secretKey, final SdkConfig config, final Callback callback) {
        JowoSdk.application = application;
        // This runs before the package check, so the client is built even when init returns early.
        HttpClientManager.getInstance(new OkHttpClient.Builder().addInterceptor(new SignInterceptor()).
                connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS).build());

        final long startTime = System.currentTimeMillis();

        // A zero from checkPackage ends init with code 5000 before the config is read.
        if (AppInfo.getInstance().checkPackage() == 0) {
            JowoSdk.notifyResult(callback, new Result<Void>(5000, " package is error"));
            return;
        }

        // A failure to read or decrypt is swallowed; appSecret then keeps whatever value config
        // already had, and the empty check below decides the outcome.
        try {
            String aesKey = AppInfo.getInstance().getConfig("B");
            String aesIv = AppInfo.getInstance().getConfig("C");
            config.appSecret = AesCrypto.decrypt(secretKey, aesKey, aesIv);
            config.aesKey = aesKey;
            config.aesIv = aesIv;
        } catch (Exception e) {
        }

        // Both failures return code 1001 before the config is stored on the singleton.
        if (SdkUtils.isEmpty(config.appId)) {
            notifyResult(callback, new Result<>(1001, "appId is empty"));
            return;
        }
        if (SdkUtils.isEmpty(config.appSecret)) {
            notifyResult(callback, new Result<>(1001, "appsecret  is empty"));
            return;
        }
        JowoSdk.getInstance().config = config;
        JowoSdk.getInstance().packageName = application.getPackageName();


        JowoSdk sdk = JowoSdk.getInstance();
        // The token, like the user id below, is loaded from prefs only when the field is null; a
        // missing entry or missing prefs yields "".
        if (sdk.token == null) {
            SharedPreferences tokenPrefs = PrefsHelper.getInstance().prefs;
            sdk.token = tokenPrefs != null ? tokenPrefs.getString("ut", "") : "";
        }
        boolean tokenEmpty = SdkUtils.isEmpty(sdk.token);

        SharedPreferences aidPrefs = PrefsHelper.getInstance().prefs;
        String savedAid = aidPrefs != null ? aidPrefs.getString("aid", "") : "";
        // TextUtils.equals treats null and "" as different, so a null androidId checked against a
        // missing saved value counts as a change and forces a remote init.
        boolean aidChanged = !TextUtils.equals(config.androidId, savedAid);
        if (aidChanged) {
            VideoDbManager.getInstance();
        }

        if (sdk.userId == null) {
            SharedPreferences uidPrefs = PrefsHelper.getInstance().prefs;
            sdk.userId = uidPrefs != null ? uidPrefs.getString("uid", "") : "";
        }
        final String userId = sdk.userId;

        // Copied before any request so that response logging follows this config's flag.
        DebugSettings.debug = config.debug;

        // The new androidId is saved before the request, so a second init with the same id sees no
        // change even if this one fails.
        PrefsHelper.getInstance().putString("aid", config.androidId);
        // A remote init runs when the token or user id is empty or the androidId changed;
        // otherwise success is reported at once with the cached user id.
        if (tokenEmpty || aidChanged || SdkUtils.isEmpty(userId)) {
            // Double-checked creation under the class lock, so only one instance is ever made.
            if (SessionHolder.instance == null) {
                synchronized (SessionHolder.class) {
                    if (SessionHolder.instance == null) {
                        SessionHolder.instance = new SessionHolder();
                    }
                }
            }
            // The remote path reports through notifyTimedResult, which also logs the elapsed time
            // and deletes expired plays.
            Callback initCallback = (it) -> notifyTimedResult(callback, startTime, it);
            JSONObject params = new JSONObject();
            try {
                SharedPreferences uuidPrefs = PrefsHelper.getInstance().prefs;
                // The uuid is generated once and persisted, so later inits send the same value.
                String savedUuid = uuidPrefs != null ? uuidPrefs.getString("uuid", "") : "";
                if (!SdkUtils.isEmpty(savedUuid)) {
                    params.put("uuid", savedUuid);
                } else {
                    String newUuid = UUID.randomUUID().toString();
                    PrefsHelper.getInstance().putString("uuid", newUuid);
                    params.put("uuid", newUuid);
                }
                params.put("appUserId", config.androidId);
            } catch (JSONException ignored) {
            }
            // The JSON body carries uuid and appUserId; InitResponseHandler stores the token and
            // user id that come back.
            String url = HostResolver.getInstance().getBaseUrl() + "SdkUser/init";
            PostRequest request = new PostRequest(url, params.toString(), MediaType.parse("application/json; charset=utf-8"));
            new HttpCall(request).enqueue(new InitResponseHandler(initCallback));
        } else {
            // The cached path also deletes expired plays, as the timed path does, but it logs
            // no timing.
            VideoDbManager.getInstance().deleteExpiredPlays();
            final InitResponse initResponse = new InitResponse();
            initResponse.setUserId(userId);
            notifyResult(callback, new Result<>(0, "OK", initResponse));
        }

        ((ForegroundTrackerImpl) ForegroundTrackerImpl.getInstance()).register(JowoSdk.application);
    }

    /**
     * Reports the result first, then times it: a start of 1000 and a current time of 1450 log
     * "init cost 450". Expired plays are deleted only after the callback returns.
     */
    public static void notifyTimedResult(Callback callback, long startTime, Result it) {
        notifyResult(callback, it);
        String cost = "init cost " + (System.currentTimeMillis() - startTime);
        if (DebugSettings.debug) Log.d("JOWOSdk", cost);
        VideoDbManager.getInstance().deleteExpiredPlays();
    }

    /**
     * Reports code 1000 when not initialized, and calls the callback without a null check, so the
     * callback must be non-null here.
     */
    public final boolean checkInitialized(Callback callback) {
        if (!initialized) {
            callback.result(new Result(1000, " sdk init not success"));
        }
        return initialized;
    }

    public static void notifyResult(Callback callback, Result result) {
        // The flag is set before the callback runs, so the callback can already rely on
        // checkInitialized.
        JowoSdk.getInstance().initialized = result.getCode() == 0;
        if (callback != null) {
            callback.result(result);
        }

        // The summary is built every time but logged only in debug mode; success adds a trailing
        // newline and failure does not.
        StringBuilder builder = new StringBuilder();
        builder.append("sdk version code = ")
                .append(SDK_VERSION_CODE)
                .append("\n")

                .append("sdk version name = ")
                .append("1.0.10")
                .append("\n")

                .append("init result code = ")
                .append(result.getCode())
                .append("\n")

                .append("init result message = ")
                .append(result.getMessage())

                .append("\n");

        if (JowoSdk.getInstance().initialized) {
            builder.append("init success")
                    .append("\n");
        } else {
            builder.append("init fail");
        }

        // Config is still null if init returned before storing it.
        if (JowoSdk.getInstance().config != null) {
            builder.append(JowoSdk.getInstance().config.toString());
        }
        String message = builder.toString();

        if (DebugSettings.debug) {
            Log.d("JOWOSdk", message);
        }
    }

    /**
     * Read once from prefs under "ld" and cached; it is "" when absent or when prefs are
     * unavailable.
     */
    public final String getLanguage() {
        if (language == null) {
            SharedPreferences prefs = PrefsHelper.getInstance().prefs;
            language = prefs != null ? prefs.getString("ld", "") : "";
        }
        return language;
    }
}
