/*
 * Checks requestDramaDetail and the watch history. A fetched episode carries its file id, a
 * 32-hex-digit player sign and the drama's details, and each kind of refusal comes back with its
 * own code. Progress saved with requestReadProgress shows up in requestWatchHistory, newest first.
 */
package j.drama.play.jowosdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.DramaInfo;

import java.util.List;

import org.junit.Test;

public class DramaPlayTest extends SdkTestBase {

    @Test
    public void dramaDetailGivesTheEpisodesFileAndPlayerSign() {
        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        Result<DramaPlay> result = await(callback -> JOWOSdk.requestDramaDetail(101, 2, callback));
        assertEquals(result.getMessage(), 0, result.getCode());
        DramaPlay play = result.getData();
        assertEquals("f101-2", play.getFileId());
        // The sign is checked only by its shape, 32 lowercase hex digits, because the test does
        // not fix its value.
        assertTrue(play.getPlayerSign(), play.getPlayerSign().matches("[0-9a-f]{32}"));
        assertEquals(2, play.getDramaNum());
        assertEquals(3, play.getDramaCount());
        assertEquals("The Billionaire's Secret Bride", play.getName());
        assertEquals("https://img.example/101.jpg", play.getCover());
    }

    @Test
    public void dramaDetailRefusals() {
        // The other app initialises successfully, yet its detail requests are refused with 5000.
        assertEquals(0, init(OTHER_APP_ID, OTHER_SECRET).getCode());
        assertEquals("neither package nor testPackage is this app's", 5000,
                SdkTestBase.<DramaPlay>await(callback -> JOWOSdk.requestDramaDetail(101, 1, callback)).getCode());

        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        // Drama 101 has 3 episodes, so asking for episode 9 gives 1003, while the unknown vid 999
        // gives 4004 with the vid in its message.
        assertEquals("no such episode", 1003,
                SdkTestBase.<DramaPlay>await(callback -> JOWOSdk.requestDramaDetail(101, 9, callback)).getCode());
        Result<DramaPlay> unknown = await(callback -> JOWOSdk.requestDramaDetail(999, 1, callback));
        assertEquals(4004, unknown.getCode());
        assertEquals("video not found: 999", unknown.getMessage());
    }

    @Test
    public void readProgressShowsInWatchHistory() {
        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        long before = served("SdkUser/saveVideoProgress");
        // requestReadProgress takes no callback, so the test waits for the server's count of
        // saveVideoProgress requests to rise by one. This also makes 101 the later save, ahead of
        // 103.
        JOWOSdk.requestReadProgress(103, 3);
        waitFor(() -> served("SdkUser/saveVideoProgress") == before + 1);
        JOWOSdk.requestReadProgress(101, 1);
        waitFor(() -> served("SdkUser/saveVideoProgress") == before + 2);

        // With page size 1, page 1 holds the latest entry, and a count of 2 gives 1 < 2, so
        // hasNext is true. Page 2 then holds 103 at episode 3.
        Result<PageResult<List<DramaInfo>>> history = await(callback -> JOWOSdk.requestWatchHistory(1, 1, callback));
        assertEquals(history.getMessage(), 0, history.getCode());
        assertEquals(2, history.getData().getTotalCount());
        assertTrue(history.getData().isHasNext());
        DramaInfo latest = history.getData().getList().get(0);
        assertEquals(101, latest.getVid());
        assertEquals(1, latest.getDramaNum());
        DramaInfo older = await((Callback<PageResult<List<DramaInfo>>> callback) -> JOWOSdk.requestWatchHistory(2, 1, callback))
                .getData().getList().get(0);
        assertEquals(103, older.getVid());
        assertEquals(3, older.getDramaNum());
    }
}
