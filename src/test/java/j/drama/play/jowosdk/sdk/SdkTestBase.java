/*
 * Shared setup of the SDK tests: the drama API stand-in running, the SDK's singletons cleared
 * (Robolectric keeps static fields between tests), and a way to wait for a callback while the
 * paused main looper runs what the SDK posts to it.
 */
package j.drama.play.jowosdk.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import j.drama.play.jowosdk.entity.response.InitResponse;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import jowo.ForegroundTrackerImpl;
import jowo.JowoSdk;
import jowo.PrefsHelper;
import jowo.DebugSettings;
import jowo.VideoDbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.DramaApiServer;

@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** The apps of drama-data.json, with their secrets encrypted as an app receives them. */
    static final String DEMO_APP_ID = "jowo-demo";
    static final String DEMO_SECRET = "5AFF94545D28C62AAD9D101AFBF4B862A21A83ECAD5E8FD1F1D48DB54ACA993B";
    static final String OTHER_APP_ID = "jowo-other";
    static final String OTHER_SECRET = "DEDA0AF5092180171BAB2A0FA31658E400C03D4CDC2023873FACD8EB40FE384B";

    DramaApiServer server;
    Application application;

    @Before
    public void resetSdk() throws Exception {
        server = DramaApiServer.start();
        application = RuntimeEnvironment.getApplication();
        JowoSdk.instance = null;
        JowoSdk.application = null;
        PrefsHelper.instances.clear();
        VideoDbHelper.instance = null;
        ForegroundTrackerImpl.instance = null;
        DebugSettings.debug = false;
    }

    static JOWOSdk.Config config(String appId, String secret, boolean debug) {
        return new JOWOSdk.Config.Builder().setAppId(appId).setAppSecret(secret).setAppUserId("viewer-1")
                .setDebug(debug).build();
    }

    Result<InitResponse> init(String appId, String secret) {
        return await(callback -> JOWOSdk.init(application, config(appId, secret, false), callback));
    }

    /**
     * Makes the call and returns what its callback receives, checking that it ran on the main thread.
     */
    static <T> Result<T> await(Consumer<Callback<T>> call) {
        AtomicReference<Result<T>> received = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        call.accept(result -> {
            thread.set(Thread.currentThread());
            received.set(result);
        });
        Result<T> result = waitFor(received::get);
        assertSame("callback on the main thread", Looper.getMainLooper().getThread(), thread.get());
        return result;
    }

    /** Runs the main looper until the supplier gives a value (or true), for at most ten seconds. */
    static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("nothing came within ten seconds", null);
        return null;
    }

    /** How many requests for the path the server has answered so far, on either host. */
    long served(String path) {
        synchronized (server.requests) {
            return server.requests.stream().filter(request -> request.endsWith(" " + path)).count();
        }
    }
}
