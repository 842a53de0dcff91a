/*
 * Serves episode playback data for a drama, first from a local SQLite cache and, when that lookup
 * fails, from a remote POST endpoint. getDramaPlay calls loadDramaPlay, which checks a stored
 * timestamp and then either deletes expired plays and reports failure or runs queryDramaPlay on a
 * new single-thread executor. The outcome goes to handleDramaInfoResult, which falls back to the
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
    public final void getDramaPlay(final int vid, final int dramaNum, final Callback cb) {

        // The cache outcome and the original ids go to handleDramaInfoResult, which decides
        // whether the server must be asked.
        loadDramaPlay(vid, dramaNum, result -> {
            //查询到数据回调
            handleDramaInfoResult(cb, vid, dramaNum, result);

        });
    }

    public final void loadDramaPlay(final int vid, final int dramaNum, final Callback dramaInfoCallback) {


        SharedPreferences preferences = PrefsHelper.getInstance().prefs;
        // With no preferences or no stored value, -1 is used, so the difference is about the
        // current epoch time and the 24-hour check below passes; a value stored 1,000 ms ago gives
        // 1,000, well under 86,400,000.
        long duration = Math.abs((preferences != null ? preferences.getLong("b", -1L) : -1L) - System.currentTimeMillis()); // 与当前系统时间比较， 超过24小时后、清空缓存

        // This failure is reported on the caller's thread before any query runs, so
        // handleDramaInfoResult goes straight to the network.
        if (duration > 24 * 60 * 60 * 1000 && JowoSdk.application != null) {
            VideoDbManager.getInstance().deleteExpiredPlaysAsync();
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else {
            try {
                // Each call builds a fresh single-thread executor, and the callback then runs on
                // that worker thread, not the caller's.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> queryDramaPlay(vid, dramaNum, dramaInfoCallback));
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
    public final void queryDramaPlay(int vid, int dramaNum, Callback dramaInfoCallback) {

        // 清除过期的
        VideoDbHelper.getInstance(JowoSdk.application).deleteExpiredPlays();

        DramaPlay playInfo = null;
        // The helper's synchronized methods take this same monitor, so the calls made inside this
        // block re-enter the lock and clearVideoInfoTable cannot run at the same time.
        synchronized (VideoDbHelper.getInstance(JowoSdk.application)) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String sql = "";
            // A positive episode number selects its row id directly; vid 12 and episode 3 give id
            // "12_3".
            if (dramaNum > 0) {
                sql = "SELECT  *  from videoplay inner join   videoinfo   on videoplay.id = '" + vid + "_" + dramaNum + "' and videoinfo.vid = '" + vid + "'";
                // Every episode of the drama is marked not last-played before reading; the chosen
                // episode gets the flag back only if the query finds it.
                VideoDbHelper.getInstance(JowoSdk.application).updateLastPlay(vid, 0, dramaNum);
            } else {
                // For zero or a negative number, the drama's episode that carries lastplay = '1',
                // the one last played, is taken.
                sql = "SELECT  *  from videoplay inner join   videoinfo   on videoplay.vid = " + vid + " and videoinfo.vid = '" + vid + "' and lastplay= '1' ";
            }
            // A null database is only logged, in debug mode; playInfo stays null and a failure
            // result follows.
            if ((db = VideoDbHelper.getInstance(JowoSdk.application).getReadableDatabase()) == null) {
                if (DebugSettings.debug) {
                    Log.d("JOWOSdk", "db#db is null");
                }
            } else {
                DramaPlay cachedPlay = new DramaPlay();
                try {
                    cursor = db.rawQuery(sql, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // If several rows match, the values of the last row are the ones kept.
                        while (cursor.moveToNext()) {
                            cachedPlay.setVid(cursor.getInt(cursor.getColumnIndex("vid")));
                            cachedPlay.setDramaNum(cursor.getInt(cursor.getColumnIndex("dramanum")));
                            cachedPlay.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
                            cachedPlay.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                            cachedPlay.setExpireTime(cursor.getLong(cursor.getColumnIndex("expiretime")));
                            cachedPlay.setSaveTime(cursor.getLong(cursor.getColumnIndex("savetime")));
                            cachedPlay.setPlayerSign(cursor.getString(cursor.getColumnIndex("playersign")));
                            cachedPlay.setDramaCount(cursor.getInt(cursor.getColumnIndex("dramaCount")));
                            cachedPlay.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                            cachedPlay.setName(cursor.getString(cursor.getColumnIndex("name")));
                            cachedPlay.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                            // saveVideoList stores the horizontal cover in the extra1 column.
                            cachedPlay.setCoverHor(cursor.getString(cursor.getColumnIndex("extra1")));
                            cachedPlay.setIsDubbing(cursor.getInt(cursor.getColumnIndex("isDubbing")));
                        }
                        // Moves the last-played flag, cleared before the query, onto the episode
                        // that was found.
                        if (dramaNum > 0) {
                            VideoDbHelper.getInstance(JowoSdk.application).updateLastPlay(vid, 1, dramaNum);
                        }
                        playInfo = cachedPlay;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    playInfo = cachedPlay;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed after each query; the helper opens it again on the
                    // next get call.
                    db.close();
                }

            }

        }
        long duration = 0;
        if (playInfo != null) {
            // savetime is the moment the episode was cached, so this is the age of the cached row.
            duration = Math.abs(playInfo.getSaveTime() - System.currentTimeMillis()); // 与当前系统时间比较， 超过24小时、清空缓存
        }

        // Failures are checked in this order: no row, a row older than 24 hours (which also deletes
        // expired plays in the background), then a missing player sign, file id or application
        // context.
        if (playInfo == null) {
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else if (duration > 24 * 60 * 60 * 1000) {
            VideoDbManager.getInstance().deleteExpiredPlaysAsync();
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else if (SdkUtils.isEmpty(playInfo.getPlayerSign()) || SdkUtils.isEmpty(playInfo.getFileId()) || JowoSdk.application == null) {
            dramaInfoCallback.result(new Result<>(1002, "request fail, network code:  -20001"));
        } else {
            // The view is reported to the server before the success callback runs.
            saveUserVideoLog(vid, playInfo.getDramaNum());
            dramaInfoCallback.result(new Result<DramaPlay>(0, "OK", playInfo));
        }

    }

    public final void handleDramaInfoResult(Callback callback, int vid, int dramaNum, Result result) {
        // A null or non-zero result means a cache miss, and the server is asked for the same
        // drama; when no positive episode number was given, episode 1 is requested.
        if (result == null || result.getCode() != 0) { // 查询db 失败 ，请求接口 并回调

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("vid", vid);
                if (dramaNum > 0) {
                    jsonObject.put("dramaNum", dramaNum);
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
            new HttpCall(new PostRequest(url, content, contentType)).enqueue(new DramaInfoCallback(this, callback,dramaNum,vid));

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
    public static void fetchVideoDramaList(DramaRepository dramaRepository, int vid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", vid);
        } catch (JSONException ignore) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoDramaList";
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        String content = jsonObject.toString();
        new HttpCall(new PostRequest(url, content, contentType)).enqueue(new VideoListCallback(dramaRepository));

    }

    public static void parseDramaListResponse(DramaRepository dramaRepository, int page, int pageSize, String response, Callback callback) {
        // On a success response the data list becomes a PageResult; otherwise the server's own
        // code and message are passed on.
        if (SdkUtils.isSuccessResponse(response)) {
            try {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                int count = data.optInt("count", 0);
                List<DramaInfo> dramaList = new ArrayList<>();
                PageResult<List<DramaInfo>> pageResult = new PageResult<>();
                pageResult.setTotalCount(count);
                pageResult.setList(dramaList);
                // The next page exists only when page * pageSize is below the total; page 2,
                // pageSize 10 and count 25 give 20 < 25, so true, while count 20 gives false, and
                // any value of zero or less gives false.
                pageResult.setHasNext(count > 0 && page > 0 && pageSize > 0 && (page * pageSize) < count);
                for (int i = 0; i < list.length(); i++) {
                    DramaInfo dramaInfo = new DramaInfo();
                    JSONObject item = list.getJSONObject(i);
                    dramaInfo.setVid(item.optInt("vid"));
                    dramaInfo.setLanguage(item.optString("language"));
                    dramaInfo.setName(item.optString("name"));
                    dramaInfo.setDescription(item.optString("description"));
                    dramaInfo.setCover(item.optString("cover"));
                    dramaInfo.setCoverHor(item.optString("coverHor"));
                    dramaInfo.setDramaCount(item.optInt("dramaCount"));
                    dramaInfo.setIsDubbing(item.optInt("isDubbing"));
                    JSONArray tagArray = item.optJSONArray("tagInfos");
                    List<TagInfo> tagList = new ArrayList<>();
                    // A drama without tagInfos gets an empty tag list.
                    for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
                        JSONObject tag = tagArray.getJSONObject(j);
                        String tagLanguage = tag.optString("tagLanguage");
                        String tagName = tag.optString("tagName");
                        // Missing tag or type ids default to 0.
                        int tagId = tag.optInt("tagId", 0);
                        int typeId = tag.optInt("typeId", 0);
                        TagInfo tagInfo = new TagInfo(tagId, tagLanguage, tagName, typeId);
                        tagList.add(tagInfo);
                    }
                    dramaInfo.setTagInfos(tagList);
                    dramaList.add(dramaInfo);
                }
                callback.result(new Result<>(0, "OK", pageResult));
            } catch (JSONException e) {
                // A malformed success body yields code 1002 with the raw response text appended.
                callback.result(new Result<PageResult<List<DramaInfo>>>(1002, "request fail " + response));
            }
        } else {
            try {
                JSONObject errorRoot = new JSONObject(response);
                String message = errorRoot.optString("message", "");
                // The server's code becomes the result code, with 0 used when the body has no
                // code.
                callback.result(new Result<PageResult<List<DramaInfo>>>(errorRoot.optInt("code", 0), message));
            } catch (JSONException e) {
                // A body that is not valid JSON yields code 1002 with the parser's message.
                callback.result(new Result<PageResult<List<DramaInfo>>>(1002, "request fail " + e.getMessage()));
            }
        }
    }


    /**
     * Reports that an episode was watched; the reply is discarded through DummyResponseHandler.
     */
    public static void saveUserVideoLog(int vid, int dramaNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", vid);
            // Episode numbers of 1 or less are sent as the string "1", and larger ones as a
            // number.
            if (dramaNum > 1) {
                jsonObject.put("dramaNum", dramaNum);
            } else {
                jsonObject.put("dramaNum", "1");
            }
        } catch (JSONException ignore) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkUser/saveUserVideoLogs";
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        String content = jsonObject.toString();
        new HttpCall(new PostRequest(url, content, contentType)).enqueue(new DummyResponseHandler());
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
        SQLiteDatabase db = null;
        synchronized (VideoDbHelper.getInstance(JowoSdk.application)) {
            if ((db = VideoDbHelper.getInstance(JowoSdk.application).getWritableDatabase()) != null) {
                try {
                    db.execSQL("delete from  videoinfo");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }
        VideoDbHelper.getInstance(JowoSdk.application).clearVideoPlays();

    }



}
