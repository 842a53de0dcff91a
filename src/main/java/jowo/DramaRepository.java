/*
 * Serves episode playback data for a drama, first from a local SQLite cache and, when that lookup
 * fails, from a remote POST endpoint. getDramaList calls loadDramaList, which checks a stored
 * timestamp and then either clears the cache and reports failure or runs queryDramaPlay on a new
 * single-thread executor. The outcome goes to handleDramaInfoResult, which falls back to the
 * network on failure or delivers a cache hit on the main thread. All database work locks on the
 * shared VideoDbHelper singleton. Static helpers post list and view-log requests and clear the
 * cache once a day has passed.
 */
package jowo;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.TagInfo;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DramaRepository implements DramaService {
    /**
     * Shared repository, created on the first getInstance call.
     */
    public static DramaRepository instance;

    /**
     * Checks again inside the class lock so that concurrent first callers do not each build an
     * instance.
     */
    public static DramaService getInstance() {
        if (instance == null) {
            synchronized (DramaRepository.class) {
                if (instance == null) {
                    instance = new DramaRepository();
                }
            }
        }
        return instance;
    }

    @Override
    public final void getDramaList(final int f, final int f2, final Callback cb) {

        // The cache outcome and the original ids go to handleDramaInfoResult, which decides
        // whether the server must be asked.
        loadDramaList(f, f2, result -> {
            //查询到数据回调
            handleDramaInfoResult(cb, f, f2, result);

        });
    }

    public final void loadDramaList(final int f, final int f2, final Callback dramaInfoCallback) {


        SharedPreferences preferences = PrefsHelper.getInstance().prefs;
        // With no preferences or no stored value, -1 is used, so the difference is about the
        // current epoch time and the 24-hour check below passes; a value stored 1,000 ms ago gives
        // 1,000, well under 86,400,000.
        long duration = Math.abs((preferences != null ? preferences.getLong("b", -1L) : -1L) - System.currentTimeMillis()); // 与当前系统时间比较， 超过24小时后、清空缓存

        // This failure is reported on the caller's thread before any query runs, so
        // handleDramaInfoResult goes straight to the network.
        if (duration > 24 * 60 * 60 * 1000 && JowoSdk.application != null) {
            VideoDbManager.getInstance().clearDatabaseAsync();
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else {
            try {
                // Each call builds a fresh single-thread executor, and the callback then runs on
                // that worker thread, not the caller's.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> queryDramaPlay(f, f2, dramaInfoCallback));
                executor.shutdown();
            } catch (Exception ignore) {
                // If scheduling throws, the caller gets the same failure result, which leads to
                // the network fallback.
                dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
            }

        }
    }

    /**
     * Looks up one episode joined with its drama row, then checks the row's age and playback
     * fields; only a complete row saved within 24 hours gives code 0.
     */
    public final void queryDramaPlay(int f, int f2, Callback dramaInfoCallback) {

        // 清除过期的
        VideoDbHelper.getInstance(JowoSdk.application).deleteExpiredPlays();

        DramaPlay playInfo = null;
        // The helper's synchronized methods take this same monitor, so the calls made inside this
        // block re-enter the lock and clearVideoInfoTable cannot run at the same time.
        synchronized (VideoDbHelper.getInstance(JowoSdk.application)) {
            SQLiteDatabase  sQLiteDatabase = null;
            Cursor cursor = null;
            String sql = "";
            // A positive episode number selects its row id directly; vid 12 and episode 3 give id
            // "12_3".
            if (f2 > 0) {
                sql = "SELECT  *  from videoplay inner join   videoinfo   on videoplay.id = '" + f + "_" + f2 + "' and videoinfo.vid = '" + f + "'";
                // Every episode of the drama is marked not last-played before reading; the chosen
                // episode gets the flag back only if the query finds it.
                VideoDbHelper.getInstance(JowoSdk.application).updateLastPlay(f, 0, f2);
            } else {
                // For zero or a negative number, the drama's episode that carries lastplay = '1',
                // the one last played, is taken.
                sql = "SELECT  *  from videoplay inner join   videoinfo   on videoplay.vid = " + f + " and videoinfo.vid = '" + f + "' and lastplay= '1' ";
            }
            // A null database is only logged, in debug mode; playInfo stays null and a failure
            // result follows.
            if ((sQLiteDatabase = VideoDbHelper.getInstance(JowoSdk.application).getReadableDatabase()) == null) {
                if (DebugSettings.debug) {
                    Log.d("JOWOSdk", "db#db is null");
                }
            } else {
                DramaPlay playInfo2 = new DramaPlay();
                try {
                    cursor = sQLiteDatabase.rawQuery(sql, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // If several rows match, the values of the last row are the ones kept.
                        while (cursor.moveToNext()) {
                            playInfo2.setVid(cursor.getInt(cursor.getColumnIndex("vid")));
                            playInfo2.setDramaNum(cursor.getInt(cursor.getColumnIndex("dramanum")));
                            playInfo2.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
                            playInfo2.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                            playInfo2.setExpireTime(cursor.getLong(cursor.getColumnIndex("expiretime")));
                            playInfo2.setSaveTime(cursor.getLong(cursor.getColumnIndex("savetime")));
                            playInfo2.setPlayerSign(cursor.getString(cursor.getColumnIndex("playersign")));
                            playInfo2.setVid(playInfo2.getVid());
                            playInfo2.setDramaCount(cursor.getInt(cursor.getColumnIndex("dramaCount")));
                            playInfo2.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                            playInfo2.setName(cursor.getString(cursor.getColumnIndex("name")));
                            playInfo2.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                            // saveVideoList stores the horizontal cover in the extra1 column.
                            playInfo2.setCoverHor(cursor.getString(cursor.getColumnIndex("extra1")));
                            playInfo2.setIsDubbing(cursor.getInt(cursor.getColumnIndex("isDubbing")));
                        }
                        // Moves the last-played flag, cleared before the query, onto the episode
                        // that was found.
                        if (f2 > 0) {
                            VideoDbHelper.getInstance(JowoSdk.application).updateLastPlay(f, 1, f2);
                        }
                        playInfo = playInfo2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    playInfo = playInfo2;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed after each query; the helper opens it again on the
                    // next get call.
                    sQLiteDatabase.close();
                }

            }

        }
        long duration = 0;
        if (playInfo != null) {
            // savetime is the moment the episode was cached, so this is the age of the cached row.
            duration = Math.abs(playInfo.getSaveTime() - System.currentTimeMillis()); // 与当前系统时间比较， 超过24小时、清空缓存
        }

        // Failures are checked in this order: no row, a row older than 24 hours (which also clears
        // the whole cache in the background), then a missing player sign, file id or application
        // context.
        if (playInfo == null) {
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else if (duration > 24 * 60 * 60 * 1000) {
            VideoDbManager.getInstance().clearDatabaseAsync();
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else if (SdkUtils.isEmpty(playInfo.getPlayerSign()) || SdkUtils.isEmpty(playInfo.getFileId()) || JowoSdk.application == null) {
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else {
            // The view is reported to the server before the success callback runs.
            saveUserVideoLog(f, playInfo.getDramaNum());
            dramaInfoCallback.result(new Result<DramaPlay>(0, "OK", playInfo));
        }

    }

    public final void handleDramaInfoResult(Callback callback, int f, int f2, Result result) {
        // A null or non-zero result means a cache miss, and the server is asked for the same
        // drama; when no positive episode number was given, episode 1 is requested.
        if (result == null || result.getCode() != 0) { // 查询db 失败 ，请求接口 并回调

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("vid", f);
                if (f2 > 0) {
                    jsonObject.put("dramaNum", f2);
                } else {
                    jsonObject.put("dramaNum", 1);
                }
            } catch (JSONException e) {
            }
            String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoDramaInfo";
            MediaType contentType = MediaType.parse("application/json; charset=utf-8");
            String content = jsonObject.toString();
            // DramaInfoCallback receives the reply together with the original ids and this
            // repository.
            new HttpCall(new PostRequest(url, content, contentType)).enqueue(new DramaInfoCallback(this, callback,f2,f));

        } else {
            // queryDramaPlay calls back from a worker thread, so a hit is moved to the main thread
            // before it reaches the caller.
            Runnable r = () -> callback.result(result);

            //查询db 成功 回调

            if (Looper.myLooper() == Looper.getMainLooper()) {
                // We are already on the main thread, run the Runnable directly
                r.run();
            } else {
                // We are not on the main thread, use Handler to post the Runnable to the main queue
                SdkThreads.mainHandler.post(r);
            }


        }


    }

    /**
     * Requests the episode list of one drama; the reply goes to VideoListCallback along with the
     * given repository.
     */
    public static void fetchVideoDramaList(DramaRepository dramaRepository, int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", i);
        } catch (JSONException ignore) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoDramaList";
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        String content = jsonObject.toString();
        new HttpCall(new PostRequest(url, content, contentType)).enqueue(new VideoListCallback(dramaRepository));

    }

    public static void parseDramaListResponse(DramaRepository dramaRepository, int f, int f2, String str, Callback callback) {
        // On a success response the data list becomes a PageResult; otherwise the server's own
        // code and message are passed on.
        if (SdkUtils.isSuccessResponse(str)) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                JSONArray jSONArray = jSONObject2.getJSONArray("list");
                int count = jSONObject2.optInt("count", 0);
                List<DramaInfo> arrayList2 = new ArrayList();
                PageResult<List<DramaInfo>> pageResult = new PageResult<>();
                pageResult.setTotalCount(count);
                pageResult.setList(arrayList2);
                // The next page exists only when f * f2 is below the total; f 2, f2 10 and count
                // 25 give 20 < 25, so true, while count 20 gives false, and any value of zero or
                // less gives false.
                pageResult.setHasNext(count > 0 && f > 0 && f2 > 0 && (f * f2) < count);
                for (int i = 0; i < jSONArray.length(); i++) {
                    DramaInfo dramaInfo = new DramaInfo();
                    JSONObject jSONObject3 = jSONArray.getJSONObject(i);
                    dramaInfo.setVid(jSONObject3.optInt("vid"));
                    dramaInfo.setLanguage(jSONObject3.optString("language"));
                    dramaInfo.setName(jSONObject3.optString("name"));
                    dramaInfo.setDescription(jSONObject3.optString("description"));
                    dramaInfo.setCover(jSONObject3.optString("cover"));
                    dramaInfo.setCoverHor(jSONObject3.optString("coverHor"));
                    dramaInfo.setDramaCount(jSONObject3.optInt("dramaCount"));
                    dramaInfo.setIsDubbing(jSONObject3.optInt("isDubbing"));
                    JSONArray optJSONArray = jSONObject3.optJSONArray("tagInfos");
                    List<TagInfo> arrayList3 = new ArrayList();
                    // A drama without tagInfos gets an empty tag list.
                    for (int i2 = 0; optJSONArray != null && i2 < optJSONArray.length(); i2++) {
                        JSONObject jSONObject4 = optJSONArray.getJSONObject(i2);
                        String optString = jSONObject4.optString("tagLanguage");
                        String optString2 = jSONObject4.optString("tagName");
                        // Missing tag or type ids default to 0.
                        int tagId = jSONObject4.optInt("tagId", 0);
                        int typeId = jSONObject4.optInt("typeId", 0);
                        TagInfo tagInfo = new TagInfo(tagId, optString, optString2, typeId);
                        arrayList3.add(tagInfo);
                    }
                    dramaInfo.setTagInfos(arrayList3);
                    arrayList2.add(dramaInfo);
                }
                callback.result(new Result<>(0, "OK", pageResult));
            } catch (JSONException e) {
                // A malformed success body yields code 1002 with the raw response text appended.
                callback.result(new Result<PageResult<List<DramaInfo>>>(1002, "request fail " + str));
            }
        } else {
            try {
                JSONObject jSONObject5 = new JSONObject(str);
                String optString3 = jSONObject5.optString("message", "");
                // The server's code becomes the result code, with 0 used when the body has no
                // code.
                callback.result(new Result<PageResult<List<DramaInfo>>>(jSONObject5.optInt("code", 0), optString3));
            } catch (JSONException e2) {
                // A body that is not valid JSON yields code 1002 with the parser's message.
                callback.result(new Result<PageResult<List<DramaInfo>>>(1002, "request fail " + e2.getMessage()));
            }
        }
    }


    /**
     * Reports that an episode was watched; the reply is discarded through DummyResponseHandler.
     */
    public static void saveUserVideoLog(int f, int f2) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", f);
            // Episode numbers of 1 or less are sent as the string "1", and larger ones as a
            // number.
            if (f2 > 1) {
                jsonObject.put("dramaNum", f2);
            } else {
                jsonObject.put("dramaNum", "1");
            }
        } catch (JSONException ignore) {
        }
        String str = HostResolver.getInstance().getBaseUrl() + "SdkUser/saveUserVideoLogs";
        MediaType parse = MediaType.parse("application/json; charset=utf-8");
        String jSONObject3 = jsonObject.toString();
        new HttpCall(new PostRequest(str, jSONObject3, parse)).enqueue(new DummyResponseHandler());
    }

    /**
     * When the stored time is missing or more than 24 hours old, the current time is saved through
     * putLong and both cache tables are then cleared on a new background thread.
     */
    public static void clearExpiredCacheIfDue() {
        SharedPreferences preferences = PrefsHelper.getInstance().prefs;
        long duration = Math.abs((preferences != null ? preferences.getLong("b", -1L) : -1L) - System.currentTimeMillis()); // 与当前系统时间比较， 超过24小时、清空缓存
        if (duration > 24 * 60 * 60 * 1000 && JowoSdk.application != null) {
            PrefsHelper.getInstance().putLong(System.currentTimeMillis());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(DramaRepository::clearVideoInfoTable);
            executor.shutdown();
        }
    }

    /**
     * Empties videoinfo under the helper lock, then calls clearVideoPlays, which takes the same
     * monitor itself because it is synchronized.
     */
    public static void clearVideoInfoTable() {
        SQLiteDatabase sQLiteDatabase = null;
        synchronized (VideoDbHelper.getInstance(JowoSdk.application)) {
            if ((sQLiteDatabase = VideoDbHelper.getInstance(JowoSdk.application).getWritableDatabase()) != null) {
                try {
                    sQLiteDatabase.execSQL("delete from  videoinfo");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    sQLiteDatabase.close();
                }
            }
        }
        VideoDbHelper.getInstance(JowoSdk.application).clearVideoPlays();

    }



}
