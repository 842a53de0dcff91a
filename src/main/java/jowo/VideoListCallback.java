/*
 * Handles a drama-info response by decrypting its episode list and drama details, and caches the
 * episodes locally when the response's package matches this app. A success body becomes one shared
 * DramaInfo plus an Episodes object per list item. Nothing is reported back to any caller;
 * non-success bodies are dropped and any parse, decrypt or null error is swallowed. A request
 * failure only calls SdkUtils.updateFlag.
 */
package jowo;

import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.Episodes;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.core.secure.store.SecretStore;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoListCallback extends jowo.BaseResponseHandler {

    public final jowo.DramaRepository repository;

    public VideoListCallback(jowo.DramaRepository repository) {
        this.repository = repository;
    }

    /**
     * Runs on a background executor and hands the whole list to VideoDbHelper in one call.
     */
    public static void saveVideoInfo(ArrayList<Episodes> list) {
        jowo.VideoDbHelper.getInstance(JowoSdk.application).saveVideoList(list);
    }

    @Override
    public final void onSuccess(Object object) {
        parseDramaInfo((String) object);
    }

    @Override
    public final void onFailure(Exception e) {
        jowo.SdkUtils.updateFlag();
    }

    public final void parseDramaInfo(String json) {
        // Non-success responses are dropped silently, with no flag update and no cache write.
        if (!jowo.SdkUtils.isSuccessResponse(json)) return;

        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");
            String listEncrypted = data.getString("list");
            String videoInfoEncrypted = data.getString("videoInfo");
            String key = SecretStore.getInstance().getSecret("B");
            String iv = SecretStore.getInstance().getSecret("C");
            // Both fields are decrypted with the same key and IV. list must yield a JSON array and
            // videoInfo an object, otherwise the exception ends parsing with nothing saved.
            String listJson = AesCrypto.decrypt(listEncrypted, key, iv);
            JSONArray array = new JSONArray(listJson);
            DramaInfo drama = new DramaInfo();
            String videoInfoJson = AesCrypto.decrypt(videoInfoEncrypted, key, iv);
            JSONObject videoInfo = new JSONObject(videoInfoJson);
            // The opt getters default missing fields to 0 or an empty string, so a partial
            // videoInfo still produces a DramaInfo.
            drama.setVid(videoInfo.optInt("vid", 0));
            drama.setLanguage(videoInfo.optString("language", ""));
            drama.setName(videoInfo.optString("name", ""));
            drama.setDescription(videoInfo.optString("description", ""));
            drama.setDramaCount(videoInfo.optInt("dramaCount", 0));
            drama.setIsDubbing(videoInfo.optInt("isDubbing", 0));
            drama.setDramaNum(videoInfo.optInt("dramaNum", 0));
            drama.setCover(videoInfo.optString("cover", ""));
            drama.setCoverHor(videoInfo.optString("coverHor", ""));
            ArrayList<Episodes> episodesArrayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Episodes episodes = new Episodes();
                episodes.setDramaNum(item.optInt("dramaNum", 0));
                episodes.setVid(item.optInt("vid", 0));
                episodes.setPlayerSign(item.optString("playerSign", ""));
                episodes.setExpireTime(item.optLong("expireTime", 0L));
                // saveTime is stamped when the response is parsed, while expireTime is taken as
                // the server sent it.
                episodes.setSaveTime(System.currentTimeMillis());
                episodes.setFileId(item.optString("fileId", ""));
                episodes.setLanguage(item.optString("language", ""));
                // Every episode references the same DramaInfo instance.
                episodes.setDramaInfo(drama);
                episodesArrayList.add(episodes);
            }
            // Spaces and case are ignored in the comparison, so "A.B c" matches "a.bc". A null
            // packageName throws here and is swallowed, so nothing is cached.
            String pkg = videoInfo.optString("package", "").replace(" ", "").toLowerCase();
            if (JowoSdk.application != null && pkg.equals(JowoSdk.getInstance().packageName.replace(" ", "").toLowerCase())) {
                // Expired cache entries are cleaned up, when due, before the new episodes are
                // queued for saving.
                jowo.DramaRepository.clearExpiredCacheIfDue();
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The save runs on a fresh single-thread executor, so this method returns without
                // waiting for the database write.
                executor.execute(() -> saveVideoInfo(episodesArrayList));
                executor.shutdown();
            }
        } catch (Exception ignored) {
        }
    }
}
