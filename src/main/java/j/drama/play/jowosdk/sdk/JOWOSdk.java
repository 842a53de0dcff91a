/*
 * Static entry point to the drama service; init must run first, because most calls pass their
 * callback to JowoSdk's checkInitialized and stop when it fails. Each request method builds a JSON
 * body, usually adding the content language held by JowoSdk or an empty string when none is set.
 * It posts that body as UTF-8 JSON to HostResolver's base URL plus an endpoint path. It then
 * enqueues the request on an HttpCall whose handler turns the response into the caller's callback.
 * Paged requests also hand page and pageSize to their handlers. setContentLanguage changes the
 * language sent by every later request.
 */
package j.drama.play.jowosdk.sdk;

import android.app.Application;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.BlockInfoResponse;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.InitResponse;
import j.drama.play.jowosdk.entity.response.TagListResponse;

import java.util.ArrayList;
import java.util.List;

import jowo.BlockFeedListHandler;
import jowo.BlockListHandler;
import jowo.DramaRepository;
import jowo.ForegroundTrackerImpl;
import jowo.HostResolver;
import jowo.HttpCall;
import jowo.JowoSdk;
import jowo.NullResponseHandler;
import jowo.PostRequest;
import jowo.PrefsHelper;
import jowo.SdkConfig;
import jowo.SdkUtils;
import jowo.SearchFeedListHandler;
import jowo.TagFeedListHandler;
import jowo.TagListHandler;
import jowo.VidFeedListHandler;
import jowo.VideoDbManager;
import jowo.WatchHistoryHandler;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class JOWOSdk {

    /**
     * 视频信息
     *
     * @param vid      视频id
     * @param dramaNum 集数
     * @param callback 回调
     */
    public static void requestDramaDetail(int vid, int dramaNum, final Callback<DramaPlay> callback) {
        // 防御
        if (!(JowoSdk.getInstance().checkInitialized(callback))) {
            // When checkInitialized returns false, no request is built or sent; the callback has
            // already been given to that check.
            return;
        }
        DramaRepository.getInstance().getDramaPlay(vid, dramaNum, callback);
    }

    /**
     * 按视频id列表获取视频列表
     *
     * @param vids     视频id列表
     * @param callback 回调
     */
    public static void requestFeedListByVidList(ArrayList<Integer> vids, final Callback<PageResult<List<DramaInfo>>> callback) {
        // 防御
        if (!(JowoSdk.getInstance().checkInitialized(callback))) {
            return;
        }
        DramaRepository repository = (DramaRepository) DramaRepository.getInstance();
        // The body starts empty and gains keys inside the try below.
        JSONObject params = new JSONObject();
        // Any exception inside this block is swallowed, so the body is sent with only the keys
        // added before the failure.
        try {
            // ids are sent as one comma-separated string
            StringBuilder vidBuilder = new StringBuilder();
            // Example: vids [3, 7, 12] become "3,7,12", and an empty list gives "". A null list
            // throws here, before language or vid is put, so the request goes out with an empty
            // body "{}".
            for (int i = 0; i < vids.size(); i++) {
                if (i > 0) {
                    vidBuilder.append(",");
                }
                vidBuilder.append(vids.get(i));
            }
            // Falling back to an empty string keeps the language key present in every body.
            if (!SdkUtils.isEmpty(JowoSdk.getInstance().getLanguage())) {
                params.put("language", JowoSdk.getInstance().getLanguage());
            } else {
                params.put("language", "");
            }
            params.put("vid", vidBuilder.toString());
        } catch (Exception ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/videoIdSearch";
        // The same UTF-8 JSON media type is used by every request in this class.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        new HttpCall(request).enqueue(new VidFeedListHandler(repository, callback));
    }

    public static void requestFeedListByBlockId(int page, int pageSize, int blockId, final Callback<PageResult<List<DramaInfo>>> callback) {
        // 防御
        if (!(JowoSdk.getInstance().checkInitialized(callback))) {
            return;
        }
        DramaRepository repository = (DramaRepository) DramaRepository.getInstance();
        JSONObject params = new JSONObject();
        try {
            // page, blockId and pageSize go out exactly as given, with no range check, and page
            // and pageSize are also passed to the handler.
            params.put("page", page);
            params.put("blockId", blockId);
            params.put("pageSize", pageSize);
            if (!SdkUtils.isEmpty(JowoSdk.getInstance().getLanguage())) {
                params.put("language", JowoSdk.getInstance().getLanguage());
            } else {
                params.put("language", "");
            }
        } catch (JSONException ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoList";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        new HttpCall(request).enqueue(new BlockFeedListHandler(repository, callback, page, pageSize));
    }

    public static void requestFeedListByTagIds(int page, int pageSize, ArrayList<Integer> tagList, final Callback<PageResult<List<DramaInfo>>> callback) {
        // 防御
        if (!(JowoSdk.getInstance().checkInitialized(callback))) {
            return;
        }
        DramaRepository repository = (DramaRepository) DramaRepository.getInstance();
        JSONObject params = new JSONObject();
        try {
            // tag ids are sent as one comma-separated string
            StringBuilder tagBuilder = new StringBuilder();
            // Joined the same way as vids: tags [2, 5] become "2,5". A null list throws before
            // language, page or pageSize is put, and the swallowed exception leaves the body
            // empty.
            for (int i = 0; i < tagList.size(); i++) {
                if (i > 0) {
                    tagBuilder.append(",");
                }
                tagBuilder.append(tagList.get(i));
            }
            if (!SdkUtils.isEmpty(JowoSdk.getInstance().getLanguage())) {
                params.put("language", JowoSdk.getInstance().getLanguage());
            } else {
                params.put("language", "");
            }
            params.put("page", page);
            params.put("pageSize", pageSize);
            // tagId is put last, so a failure in any earlier put also drops it.
            params.put("tagId", tagBuilder.toString());
        } catch (Exception ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/videoTagsSearch";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        new HttpCall(request).enqueue(new TagFeedListHandler(repository, callback, page, pageSize));
    }

    /**
     * 标签列表
     */
    public static void requestTagList(final Callback<TagListResponse> callback) {
        JowoSdk.getInstance();
        DramaRepository.getInstance();
        // This body carries only the language key.
        JSONObject params = new JSONObject();
        try {
            if (!SdkUtils.isEmpty(JowoSdk.getInstance().getLanguage())) {
                params.put("language", JowoSdk.getInstance().getLanguage());
            } else {
                params.put("language", "");
            }
        } catch (Exception ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/getTagsList";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        // TagListHandler receives only the callback, with no repository.
        new HttpCall(request).enqueue(new TagListHandler(callback));
    }


    /**
     * 专辑接口
     */
    public static void requestBlockList(final Callback<BlockInfoResponse> callback) {
        // 防御
        if (!(JowoSdk.getInstance().checkInitialized(callback)))
            return;
        DramaRepository.getInstance();
        // As with the tag list, only the language key is sent.
        JSONObject params = new JSONObject();
        try {
            if (!SdkUtils.isEmpty(JowoSdk.getInstance().getLanguage())) {
                params.put("language", JowoSdk.getInstance().getLanguage());
            } else {
                params.put("language", "");
            }
        } catch (Exception ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/getVideoBlock";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        // BlockListHandler, like TagListHandler, is built from the callback alone.
        new HttpCall(request).enqueue(new BlockListHandler(callback));
    }


    /**
     * 搜索视频
     */
    public static void searchFeedList(String name, int sort, int tagSearch, int langSearch, int page, int pageSize, final Callback<PageResult<List<DramaInfo>>> callback) {
        JowoSdk.getInstance();
        DramaRepository repository = (DramaRepository) DramaRepository.getInstance();
        JSONObject params = new JSONObject();
        // All search fields pass through unchanged; org.json's put with a null value removes the
        // key, so a null name sends no name at all.
        try {
            params.put("name", name);
            params.put("sort", sort);
            params.put("tagSearch", tagSearch);
            params.put("langSearch", langSearch);
            params.put("page", page);
            params.put("pageSize", pageSize);
            if (!SdkUtils.isEmpty(JowoSdk.getInstance().getLanguage())) {
                params.put("language", JowoSdk.getInstance().getLanguage());
            } else {
                params.put("language", "");
            }
        } catch (Exception ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkVideoCenter/videoSearch";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        // SearchFeedListHandler gets the same page and pageSize that were put into the body.
        new HttpCall(request).enqueue(new SearchFeedListHandler(repository, callback, page, pageSize));
    }


    /**
     * 播放进度上报
     */

    public static void requestReadProgress(int vid, int dramaNum) {
        JowoSdk.getInstance();
        ForegroundTrackerImpl.getInstance();
        JSONObject params = new JSONObject();
        try {
            // Above 1, dramaNum is sent as the given int; 1 or below is sent as the string "1", as
            // DramaRepository.saveUserVideoLog does. For example, 3 sends 3, while 1 or 0 sends "1".
            params.put("vid", vid);
            if (dramaNum > 1) {
                params.put("dramaNum", dramaNum);
            } else {
                params.put("dramaNum", "1");
            }
        } catch (JSONException ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkUser/saveVideoProgress";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        // NullResponseHandler takes no callback, so the caller never learns whether the progress
        // report succeeded.
        new HttpCall(request).enqueue(new NullResponseHandler());
    }

    /**
     * 观看历史
     */
    public static void requestWatchHistory(final int page, final int pageSize, final Callback<PageResult<List<DramaInfo>>> callback) {
        // 防御
        if (!(JowoSdk.getInstance().checkInitialized(callback)))
            return;
        ForegroundTrackerImpl.getInstance();
        JSONObject params = new JSONObject();
        // No language key here: the history body carries only page and pageSize.
        try {
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException ignored) {
        }
        String url = HostResolver.getInstance().getBaseUrl() + "SdkUser/getVideoHistory";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        PostRequest request = new PostRequest(url, params.toString(), mediaType);
        // WatchHistoryHandler is built without the repository that the feed handlers receive.
        new HttpCall(request).enqueue(new WatchHistoryHandler(page, pageSize, callback));
    }


    /**
     * sdk初始化
     */
    public static void init(final Application application, final Config config, final Callback<InitResponse> callback) {
        // config is checked before application, and either failure reports code 1001 and returns.
        // callback is invoked directly, so it must not be null.
        if (config == null) {
            callback.result(new Result<InitResponse>(1001, "config is null"));
            return;
        }

        if (application == null) {
            callback.result(new Result<InitResponse>(1001, "application is null"));
            return;
        }

        // Only appId, debug and androidId go into SdkConfig; the secret is passed to JowoSdk.init
        // as a separate argument.
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.appId = config.getAppId();
        sdkConfig.debug = config.isDebug();
        sdkConfig.androidId = config.getAndroidId();

        // The secret is upper-cased, so "ab12" and "AB12" give the same result. A null secret
        // passes the checks above and throws NullPointerException here.
        JowoSdk.init(application, config.getAppSecret().toUpperCase(), sdkConfig, callback);
    }

    public static String getSDKVersion() {
        return "1.0.10";
    }

    /**
     * 设置多语言
     *
     * @param language 内容语言
     */
    public static void setContentLanguage(String language) {
        // The live language field is set before the value is written to PrefsHelper under the key
        // "ld".
        JowoSdk.getInstance().language = language;
        PrefsHelper.getInstance().putString("ld", language);
    }


    /**
     * Immutable once built: fields are assigned only in the private constructor, from a Builder,
     * and there are no setters.
     */
    public static class Config {

        private String appId;
        private boolean debug;
        private String androidId;
        private String appSecret;

        /**
         * Copies the builder's current values, so later changes to the builder do not reach an
         * existing Config.
         */
        private Config(Builder builder) {
            this.appId = builder.appId;
            this.debug = builder.debug;
            this.androidId = builder.androidId;
            this.appSecret = builder.appSecret;
        }


        public String getAppId() {
            return appId;
        }

        public boolean isDebug() {
            return debug;
        }

        public String getAndroidId() {
            return androidId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        /**
         * Setters return this for chaining. Unset strings stay null and debug stays false.
         */
        public static class Builder {

            private String appId;
            private boolean debug;
            private String androidId;
            private String appSecret;


            public String getAppSecret() {
                return appSecret;
            }

            public Builder setAppSecret(String appSecret) {
                this.appSecret = appSecret;
                return this;
            }


            public Builder setAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public Builder setDebug(boolean debug) {
                this.debug = debug;
                return this;
            }


            /**
             * Writes the same field as the deprecated setAndroidId, so whichever is called last
             * wins.
             */
            public Builder setAppUserId(String androidId) {
                this.androidId = androidId;
                return this;
            }

            /**
             * @deprecated see reference to setAppUserId
             */
            @Deprecated
            public Builder setAndroidId(String androidId) {
                this.androidId = androidId;
                return this;
            }

            public Config build() {

                // No validation happens here; a missing secret only fails later, inside init.
                return new Config(this);
            }

        }

    }


    /**
     * 清空数据库缓存
     */
    public static void clearDramaCache(){
        JowoSdk.getInstance();
        // The caller gets no completion signal, since this method returns void and takes no
        // callback.
        VideoDbManager.getInstance().clearVideoInfoAsync();
    }

    /**
     * 返回sdk init成功与否
     */
    public static boolean isInitSuccess() {
        // Returns the shared JowoSdk instance's initialized field as it stands at the moment of
        // the call.
        return JowoSdk.getInstance().initialized;
    }
}
