/*
 * Checks the episode cache kept in shortvideo.db. After a detail fetch, the tables videoplay and
 * videoinfo hold the drama, and later asks are answered without a new getVideoDramaInfo request. A
 * row older than a day is fetched again, and clearDramaCache empties both tables. Each test inits
 * with a fresh appUserId, so no earlier watching changes which episode the cached list marks as
 * last played.
 */
package j.drama.play.jowosdk.sdk;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.response.InitResponse;

import jowo.VideoDbHelper;

import org.junit.Before;
import org.junit.Test;

public class EpisodeCacheTest extends SdkTestBase {
    /**
     * This is the request path counted with served, to tell whether a detail ask reached the
     * server.
     */
    static final String ASK = "SdkVideoCenter/getVideoDramaInfo";

    @Before
    public void initSdk() {
        // A viewer of its own, who has watched nothing: the list reply then marks episode 1 as last played.
        JOWOSdk.Config config = new JOWOSdk.Config.Builder().setAppId(DEMO_APP_ID).setAppSecret(DEMO_SECRET)
                .setAppUserId("cache-viewer-" + System.nanoTime()).build();
        assertEquals(0, SdkTestBase.<InitResponse>await(callback -> JOWOSdk.init(application, config, callback)).getCode());
    }

    /** Runs the SQL on shortvideo.db under the helper's lock, as the SDK does, and gives the first number of the answer. */
    long sql(String sql, Object... args) {
        VideoDbHelper helper = VideoDbHelper.getInstance(application);
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                // Any statement not starting with lowercase "select" runs through execSQL with its
                // args and returns 0. Queries ignore args, so their values must be written into
                // the SQL string, as fetch does.
                if (!sql.startsWith("select")) {
                    db.execSQL(sql, args);
                    return 0;
                }
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    // Only the first column of the first row is read, which is enough for
                    // count(*).
                    cursor.moveToFirst();
                    return cursor.getLong(0);
                }
            } finally {
                db.close();
            }
        }
    }

    /**
     * Asks for an episode other than 1 and waits until the follow-up list reply has cached the
     * drama's whole episode list: only that save marks episode 1 as last played.
     */
    DramaPlay fetch(int vid, int episode, int episodes) {
        Result<DramaPlay> result = await(callback -> JOWOSdk.requestDramaDetail(vid, episode, callback));
        assertEquals(result.getMessage(), 0, result.getCode());
        // All three checks must hold at once: episode 1 flagged as last played, one videoplay row
        // per episode (4 for drama 103), and one videoinfo row, whose vid is compared as text.
        waitFor(() -> sql("select count(*) from videoplay where vid = " + vid + " and dramanum = 1 and lastplay = 1") == 1
                && sql("select count(*) from videoplay where vid = " + vid) == episodes
                && sql("select count(*) from videoinfo where vid = '" + vid + "'") == 1);
        return result.getData();
    }

    @Test
    public void aFetchedDramaIsServedFromTheCache() {
        // Drama 103 has 4 episodes, and episode 2 is the one asked for.
        DramaPlay fetched = fetch(103, 2, 4);
        long asked = served(ASK);

        Result<DramaPlay> again = await(callback -> JOWOSdk.requestDramaDetail(103, 2, callback));
        assertEquals(0, again.getCode());
        assertEquals(fetched.getFileId(), again.getData().getFileId());
        assertEquals(fetched.getPlayerSign(), again.getData().getPlayerSign());
        assertEquals(fetched.getName(), again.getData().getName());

        // Episode 4 was never asked for directly but comes from the cached list, so the server's
        // count stays the same.
        Result<DramaPlay> other = await(callback -> JOWOSdk.requestDramaDetail(103, 4, callback));
        assertEquals("f103-4", other.getData().getFileId());
        assertEquals("no new request", asked, served(ASK));
    }

    @Test
    public void anEpisodeCachedMoreThanADayAgoIsAskedForAgain() {
        fetch(102, 2, 2);
        long asked = served(ASK);
        // Every row's savetime is set to 25 hours ago, which is past one day, so the next ask for
        // 102 goes to the server and the count rises by one.
        sql("update videoplay set savetime = ?", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);

        assertEquals(0, SdkTestBase.<DramaPlay>await(callback -> JOWOSdk.requestDramaDetail(102, 2, callback)).getCode());
        assertEquals(asked + 1, served(ASK));
    }

    @Test
    public void clearDramaCacheEmptiesBothTables() {
        fetch(104, 2, 2);
        long asked = served(ASK);
        JOWOSdk.clearDramaCache();
        // The test polls until both tables have lost vid 104, and only then asks again, expecting
        // one more server request.
        waitFor(() -> sql("select count(*) from videoplay where vid = 104") == 0
                && sql("select count(*) from videoinfo where vid = '104'") == 0);

        assertEquals(0, SdkTestBase.<DramaPlay>await(callback -> JOWOSdk.requestDramaDetail(104, 2, callback)).getCode());
        assertEquals(asked + 1, served(ASK));
    }
}
