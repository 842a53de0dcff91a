/*
 * Parses a paged drama-list reply into a PageResult of DramaInfo and passes it to the callback.
 * Server errors are forwarded with their own code and message. Request failures call updateFlag
 * and report code 1002.
 */
package jowo;

import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WatchHistoryHandler extends StringResponseHandler {

    public final Callback callback;
    /**
     * Page number and size of the request; they are used only to compute hasNext.
     */
    public final int page;
    public final int pageSize;

    public WatchHistoryHandler(int page, int pageSize, Callback callback) {
        this.page = page;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String it) {
        // On a rejected reply a missing code is reported as 0 here, though isSuccessResponse read
        // it as -1; a body that is not JSON gives 1002.
        if (!SdkUtils.isSuccessResponse(it)) {
            try {

                JSONObject jsonObject = new JSONObject(it);
                String message = jsonObject.optString("message", "");
                int code = jsonObject.optInt("code", 0);
                callback.result(new Result(code, message));
            } catch (JSONException ex) {
                callback.result(new Result<>(1002, "request fail " + ex.getMessage()));
            }
        } else {
            PageResult<List<DramaInfo>> dramaInfoPageResult = new PageResult<>();

            try {
                JSONObject jsonObject = new JSONObject(it);

                JSONObject data = jsonObject.getJSONObject("data");

                int count = data.getInt("count");

                dramaInfoPageResult.setTotalCount(count);

                // hasNext holds while the pages so far fall short of the total: page 2, size 10
                // and count 25 give 20 < 25, true; page 3 gives 30, false. A non-positive page or
                // size always gives false.
                dramaInfoPageResult.setHasNext(count > 0 && page > 0 && pageSize > 0 && page * pageSize < count);

                JSONArray list = data.getJSONArray("list");


                List<DramaInfo> arrays = new ArrayList<>();
                for (int index = 0; index < list.length(); index++) {
                    DramaInfo dramaInfo = new DramaInfo();
                    JSONObject ele = list.getJSONObject(index);

                    // A missing field on an item takes a 0 or "" default instead of failing.
                    dramaInfo.setIsDubbing(ele.optInt("isDubbing", 0));
                    dramaInfo.setDramaCount(ele.optInt("dramaCount", 0));
                    dramaInfo.setVid(ele.optInt("vid", 0));
                    dramaInfo.setName(ele.optString("name", ""));
                    dramaInfo.setDescription(ele.optString("description", ""));
                    dramaInfo.setLanguage(ele.optString("language", ""));
                    dramaInfo.setCover(ele.optString("cover", ""));
                    dramaInfo.setCoverHor(ele.optString("coverHor", ""));
                    dramaInfo.setDramaNum(ele.optInt("dramaNum", 0));
                    arrays.add(dramaInfo);
                }
                dramaInfoPageResult.setList(arrays);
            } catch (JSONException e) {
                // A success reply without a readable data, count or list is a failed request.
                callback.result(new Result<>(1002, "request fail " + it));
                return;
            }
            callback.result(new Result<>(0, "OK", dramaInfoPageResult));
        }
    }

    @Override
    public void onFailure(Exception e) {
        SdkUtils.updateFlag();
        callback.result(new Result<>(1002, "request fail " + e.getMessage()));
    }
}
