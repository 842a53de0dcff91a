/*
 * Checks what the SDK reports to the server and the log: active logs when the app comes to the
 * foreground and leaves it, debug logging only when it is set, a device report from a device whose
 * model has non-ASCII letters, and the move to the backup host after failed requests.
 */
package j.drama.play.jowosdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.response.InitResponse;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import jowo.AesCrypto;

import lib.app.guard.info.AppInfo;
import lib.core.secure.store.SecretStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

public class ReportingTest extends SdkTestBase {

    int activeLogs(String userId) {
        // Counts the saveUserActiveLogs entries the server logged for this user, or 0 when it has
        // logged nothing for them.
        return Collections.frequency(server.logs.getOrDefault(userId, List.of()), "saveUserActiveLogs");
    }

    @Test
    public void theAppComingToTheForegroundAndLeavingItIsReported() {
        String userId = init(DEMO_APP_ID, DEMO_SECRET).getData().getUserId();
        int before = activeLogs(userId);

        // Creating and starting the activity brings the app to the foreground, which sends one
        // log. Pausing and stopping it sends the second.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        waitFor(() -> activeLogs(userId) == before + 1);
        activity.resume().pause().stop();
        waitFor(() -> activeLogs(userId) == before + 2);
    }

    @Test
    public void debugLogsTheInitSummaryAndRequestBodiesOnlyWhenSet() {
        // Debug is on here, so the "JOWOSdk" tag should hold the init summary and the request
        // bodies, which include the appUserId viewer-1.
        Result<InitResponse> result = await(callback -> JOWOSdk.init(application, config(DEMO_APP_ID, DEMO_SECRET, true), callback));
        assertEquals(0, result.getCode());
        List<String> logged = ShadowLog.getLogsForTag("JOWOSdk").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(logged.toString(), logged.stream().anyMatch(msg -> msg.contains("init result code = 0")));
        assertTrue(logged.toString(), logged.stream().anyMatch(msg -> msg.contains("bodyString") && msg.contains("viewer-1")));

        ShadowLog.clear();
        JOWOSdk.Config quiet = new JOWOSdk.Config.Builder().setAppId(DEMO_APP_ID).setAppSecret(DEMO_SECRET)
                .setAppUserId("viewer-2").setDebug(false).build();
        // After an init with debug off and one further request, the tag must hold nothing at all.
        assertEquals(0, SdkTestBase.<InitResponse>await(callback -> JOWOSdk.init(application, quiet, callback)).getCode());
        assertEquals(0, await(JOWOSdk::requestBlockList).getCode());
        assertEquals(List.of(), ShadowLog.getLogsForTag("JOWOSdk"));
    }

    @Test
    public void theDeviceReportGoesWithRequestsFromADeviceWithANonAsciiModel() {
        ShadowBuild.setModel("Teléfono Ñ");
        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        assertEquals(0, await(JOWOSdk::requestBlockList).getCode());
        // The report captured by the server is decrypted with AppInfo's "B" key and "C" IV. It
        // must match getReport's text exactly, including the non-ASCII model name.
        assertEquals("model=Teléfono Ñ;sdk=35", AesCrypto.decrypt(server.lastReport,
                AppInfo.getInstance().getConfig("B"), AppInfo.getInstance().getConfig("C")));
    }

    @Test
    public void failedRequestsMoveTheCallsToTheBackupHost() throws Exception {
        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        // The server logs each request as the port followed by the path, so the port of host "S"
        // picks out the requests sent to the backup host.
        String backup = new URL(SecretStore.getInstance().getHost("S")).getPort() + " SdkVideoCenter/getVideoBlock";
        long before = Collections.frequency(server.requests, backup);
        // Each refusal flips the stored "hu" flag: first to "P", then to "S".
        for (int i = 0; i < 2; i++) {
            assertEquals(4004, SdkTestBase.<DramaPlay>await(callback -> JOWOSdk.requestDramaDetail(999, 1, callback)).getCode());
        }

        // The next request goes to the backup host, so the backup count rises by exactly one.
        assertEquals(0, await(JOWOSdk::requestBlockList).getCode());
        assertEquals(before + 1, Collections.frequency(server.requests, backup));
    }
}
