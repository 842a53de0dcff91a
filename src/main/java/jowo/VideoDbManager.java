/*
 * Static helpers that clear the local video cache held by VideoDbHelper, either synchronously or on
 * a background thread. deleteVideoInfo empties the videoinfo table and then clears play records;
 * deleteExpiredPlays removes plays saved over a day ago. Both async variants do nothing while
 * JowoSdk.application is null, since the helper needs it.
 */
package jowo;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoDbManager {
    public static VideoDbManager instance;

    public static VideoDbManager getInstance() {
        if (instance == null) {
            synchronized (VideoDbManager.class) {
                if (instance == null) {
                    instance = new VideoDbManager();
                }
            }
        }
        return instance;
    }

    public static void deleteExpiredPlays() {
        VideoDbHelper.getInstance(JowoSdk.application).deleteExpiredPlays();
    }

    public static void deleteVideoInfo() {
        SQLiteOpenHelper helper = VideoDbHelper.getInstance(JowoSdk.application);
        // Synchronizing on the shared helper stops two callers of this method from deleting and
        // closing the database at the same time. The database is closed in finally even when the
        // delete throws.
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (null != db) {
                try {
                    db.execSQL("delete from  videoinfo");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }
        // Play records are cleared after the table delete and outside the lock, through the
        // helper's own method.
        VideoDbHelper.getInstance(JowoSdk.application).clearVideoPlays();
    }

    public static void clearVideoInfoAsync() {
        if (JowoSdk.application != null) {
            // Each call starts its own single-thread executor, so the caller returns before the
            // delete has run.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(VideoDbManager::deleteVideoInfo);
            executor.shutdown();
        }
    }

    public static void deleteExpiredPlaysAsync() {
        if (JowoSdk.application != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(VideoDbManager::deleteExpiredPlays);
            executor.shutdown();
        }
    }
}
