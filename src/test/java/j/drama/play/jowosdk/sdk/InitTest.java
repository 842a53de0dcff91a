/*
 * Checks JOWOSdk.init. The first call asks the server and a second one reuses the saved user. Bad
 * settings give 1001, and a server refusal or a foreign package makes init fail. Every request
 * made before init reports 1000. The served counts show whether a call reached the server.
 */
package j.drama.play.jowosdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import j.drama.play.jowosdk.entity.response.InitResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class InitTest extends SdkTestBase {

    /** An app whose package the stand-in settings don't name. */
    public static class ForeignApp extends Application {
        @Override
        public String getPackageName() {
            return "com.example.foreign";
        }
    }

    @Test
    public void firstInitAsksTheServerAndASecondOneReusesTheSavedUser() {
        long before = served("SdkUser/init");
        Result<InitResponse> first = init(DEMO_APP_ID, DEMO_SECRET);
        assertEquals(first.getMessage(), 0, first.getCode());
        assertTrue(JOWOSdk.isInitSuccess());
        assertEquals(before + 1, served("SdkUser/init"));

        // A second init with the same app and viewer gives the same userId, and no new
        // SdkUser/init request is served.
        Result<InitResponse> second = init(DEMO_APP_ID, DEMO_SECRET);
        assertEquals(0, second.getCode());
        assertEquals(first.getData().getUserId(), second.getData().getUserId());
        assertEquals("no second request", before + 1, served("SdkUser/init"));
        assertEquals("1.0.10", JOWOSdk.getSDKVersion());
    }

    @Test
    public void badConfigReports1001AndLeavesTheSdkUninitialized() {
        assertEquals(1001, SdkTestBase.<InitResponse>await(callback -> JOWOSdk.init(application, null, callback)).getCode());
        assertEquals(1001, SdkTestBase.<InitResponse>await(callback -> JOWOSdk.init(null, config(DEMO_APP_ID, DEMO_SECRET, false), callback)).getCode());
        // Each of these bad settings is refused with 1001, and none of them leaves isInitSuccess
        // true.
        assertEquals(1001, init("", DEMO_SECRET).getCode());
        assertEquals("odd-length hex", 1001, init(DEMO_APP_ID, "ABC").getCode());
        assertEquals("not whole AES blocks", 1001, init(DEMO_APP_ID, "ABCD").getCode());
        assertFalse(JOWOSdk.isInitSuccess());
    }

    @Test
    public void aServerRefusalFailsInit() {
        // Init succeeds first, so the refusal below must also turn isInitSuccess back to false.
        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        // The other app's secret decrypts, but the server finds the sign wrong for this appId.
        Result<InitResponse> refused = await(callback -> JOWOSdk.init(application,
                new JOWOSdk.Config.Builder().setAppId(DEMO_APP_ID).setAppSecret(OTHER_SECRET).setAppUserId("viewer-2").build(),
                callback));
        assertEquals(4002, refused.getCode());
        assertFalse(JOWOSdk.isInitSuccess());
    }

    @Test
    @Config(application = ForeignApp.class)
    public void aForeignPackageReports5000() {
        long before = served("SdkUser/init");
        Result<InitResponse> result = init(DEMO_APP_ID, DEMO_SECRET);
        assertEquals(5000, result.getCode());
        assertEquals(" package is error", result.getMessage());
        // The package check fails before any request is sent, so the served count stays unchanged.
        assertEquals(before, served("SdkUser/init"));
    }

    @Test
    public void callsBeforeInitReport1000() {
        List<Result<?>> results = new ArrayList<>();
        // Each callback adds to the list. The size is checked without waiting, so every callback
        // ran before its call returned.
        JOWOSdk.requestDramaDetail(101, 1, results::add);
        JOWOSdk.requestBlockList(results::add);
        JOWOSdk.requestFeedListByBlockId(1, 10, 1, results::add);
        JOWOSdk.requestFeedListByTagIds(1, 10, new ArrayList<>(List.of(1)), results::add);
        JOWOSdk.requestFeedListByVidList(new ArrayList<>(List.of(101)), results::add);
        JOWOSdk.requestWatchHistory(1, 10, results::add);
        assertEquals(6, results.size());
        for (Result<?> result : results) {
            assertEquals(1000, result.getCode());
        }
    }
}
