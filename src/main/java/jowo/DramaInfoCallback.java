/*
 * Resolves one episode's playback data from an encrypted drama response and reports it to the
 * caller as a DramaPlay. dramaNum picks the episode, and vid is forwarded to the user-log and
 * follow-up list calls. The flow checks the server status, decrypts the list and videoInfo, builds
 * all episodes and copies the target one into DramaPlay. It then requires fileId and playerSign,
 * requires a package match, and only then caches, reports OK and triggers the follow-up calls.
 */
package jowo;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.Episodes;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.core.secure.store.SecretStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DramaInfoCallback extends jowo.BaseResponseHandler {

    public final Callback   callback;
    /**
     * Requested episode number; values of 0 or below select episode 1.
     */
    public final int        dramaNum;
    /**
     * Forwarded to saveUserVideoLog and fetchVideoDramaList after a successful match.
     */
    public final int        vid;
    public final jowo.DramaRepository repository;

    public DramaInfoCallback(jowo.DramaRepository repository, Callback callback, int dramaNum, int vid) {
        this.repository = repository;
        this.callback   = callback;
        this.dramaNum   = dramaNum;
        this.vid        = vid;
    }

    /**
     * Runs on a background executor and writes every episode of the response, not only the
     * requested one.
     */
    public static void saveVideoInfo(ArrayList<Episodes> list) {
        jowo.VideoDbHelper.getInstance(JowoSdk.application).saveVideoList(list);
    }

    @Override
    public final void onSuccess(Object object) {
        parseDramaPlay((String) object);
    }

    @Override
    public final void onFailure(Exception e) {
        jowo.SdkUtils.updateFlag();
        callback.result(new Result<>(1002, "request fail " + e.getMessage()));
    }

    public final void parseDramaPlay(String json) {
        // A non-success body is reported with the server's own code and message, or with 1002 if
        // it is not JSON.
        if (!jowo.SdkUtils.isSuccessResponse(json)) {
            try {
                JSONObject root  = new JSONObject(json);
                String     msg  = root.optString("message",  "");
                int        code = root.optInt("code",    0);
                callback.result(new Result<>(code, msg));
            } catch (JSONException e) {
                callback.result(new Result<>(1002, "request fail " + e.getMessage()));
            }
            return;
        }

        try {
            // Example: dramaNum 0 resolves to episode 1, and dramaNum 3 looks for the item whose
            // dramaNum is 3.
            int targetEpisode = dramaNum > 0 ? dramaNum : 1;

            // 1. 解析 HTTP 响应体
            JSONObject root     = new JSONObject(json);
            JSONObject data     = root.getJSONObject("data");

            // 2. 取出两段加密字段
            String listEnc      = data.getString("list");
            String videoInfoEnc = data.getString("videoInfo");

            // 3. 解密
            String aesKey       = SecretStore.getInstance().getSecret("B");
            String aesIv        = SecretStore.getInstance().getSecret("C");
            // The same key and IV decrypt both fields; a decrypt or JSON failure falls through to
            // the 1002 handler at the end.
            String listJson     = AesCrypto.decrypt(listEnc,      aesKey, aesIv);
            JSONArray array     = new JSONArray(listJson);

            // 4. 初始化返回对象
            DramaPlay dramaPlay = new DramaPlay();
            DramaInfo dramaInfo = new DramaInfo();

            // 5. 解析剧集主信息
            String infoJson     = AesCrypto.decrypt(videoInfoEnc, aesKey, aesIv);
            JSONObject info     = new JSONObject(infoJson);
            dramaInfo.setVid(info.optInt("vid", 0));
            dramaInfo.setLanguage(info.optString("language", ""));
            dramaInfo.setName(info.optString("name", ""));
            dramaInfo.setDescription(info.optString("description", ""));
            dramaInfo.setDramaCount(info.optInt("dramaCount", 0));
            dramaInfo.setIsDubbing(info.optInt("isDubbing", 0));
            dramaInfo.setCover(info.optString("cover", ""));
            dramaInfo.setCoverHor(info.optString("coverHor", ""));
            dramaInfo.setDramaNum(info.optInt("dramaNum", 0));

            // 6. 遍历集列表
            ArrayList<Episodes> episodesList = new ArrayList<>();
            // Both package fields are normalised by removing spaces and lowercasing, and either
            // one may match the app below.
            String pkgNorm  = info.optString("package",     "").replace(" ", "").toLowerCase();
            String testPkg  = info.optString("testPackage", "").replace(" ", "").toLowerCase();

            for (int i = 0; i < array.length(); i++) {
                JSONObject item   = array.getJSONObject(i);
                Episodes episodes = new Episodes();
                episodes.setDramaNum(item.optInt("dramaNum",      0));
                episodes.setVid(item.optInt("vid",           0));
                episodes.setPlayerSign(item.optString("playerSign", ""));
                episodes.setExpireTime(item.optLong("expireTime",   0L));
                // All episodes get the parse-time timestamp as saveTime, while expireTime comes
                // from the server.
                episodes.setSaveTime(System.currentTimeMillis());
                episodes.setFileId(item.optString("fileId",     ""));
                episodes.setLanguage(item.optString("language",   ""));
                episodes.setDramaInfo(dramaInfo);
                episodesList.add(episodes);

                // 7. 找到当前集，填充 dramaPlay
                if (episodes.getDramaNum() == targetEpisode) {
                    dramaPlay.setDramaNum(episodes.getDramaNum());
                    dramaPlay.setFileId(episodes.getFileId());
                    dramaPlay.setExpireTime(episodes.getExpireTime());
                    dramaPlay.setSaveTime(episodes.getSaveTime());
                    dramaPlay.setPlayerSign(episodes.getPlayerSign());
                    dramaPlay.setDramaCount(dramaInfo.getDramaCount());
                    dramaPlay.setVid(episodes.getVid());
                    dramaPlay.setName(dramaInfo.getName());
                    dramaPlay.setDescription(dramaInfo.getDescription());
                    dramaPlay.setLanguage(dramaInfo.getLanguage());
                    dramaPlay.setCover(dramaInfo.getCover());
                    dramaPlay.setCoverHor(dramaInfo.getCoverHor());
                    dramaPlay.setIsDubbing(dramaInfo.getIsDubbing());
                }
            }

            // 8. 校验必要字段
            if (SdkUtils.isEmpty(dramaPlay.getFileId()) || SdkUtils.isEmpty(dramaPlay.getPlayerSign())) {
                // This check runs before the package check, so a response with missing playback
                // fields reports 1003 even when the package would not match.
                callback.result(new Result<>(1003, " 返回的数据 fileId 或 playsign 是空"));
                return;
            }

            // 9. 包名校验
            String sdkPkg  = JowoSdk.getInstance().packageName.replace(" ", "").toLowerCase();
            // Example: an app package "App.One" normalises to "app.one" and matches either a
            // package or a testPackage of "app one" after the same normalisation. A null
            // packageName throws and ends as 1002.
            boolean match  = pkgNorm.equals(sdkPkg) || testPkg.equals(sdkPkg);

            if (match) {
                // 10. 异步写缓存 + 后续上报
                if (JowoSdk.application != null) {
                    // The cache write depends on JowoSdk.application being set, but the result and
                    // follow-up calls below happen either way.
                    jowo.DramaRepository.clearExpiredCacheIfDue();
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> saveVideoInfo(episodesList));
                    executor.shutdown();
                }
                // The caller receives the result before the user log is saved and the drama list
                // is fetched.
                callback.result(new Result<>(0, "OK", dramaPlay));
                jowo.DramaRepository.saveUserVideoLog(vid, targetEpisode);
                jowo.DramaRepository.fetchVideoDramaList(repository, vid);
            } else {
                // A package mismatch reports 5000 and caches nothing.
                callback.result(new Result<>(5000, " 包名不支持"));
            }
        } catch (Exception e) {
            // Covers missing data fields, failed decryption, malformed JSON and null SDK state.
            callback.result(new Result<>(1002, "request fail " + e.getMessage()));
        }
    }
}
