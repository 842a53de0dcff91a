/*
 * Converts a tag-list response into a TagListResponse for the caller's callback. Successful bodies
 * have each data.list entry turned into a TagInfo. A non-success body is passed on with the
 * server's code and message. Non-JSON bodies, missing fields and request failures all become code
 * 1002 with the error text.
 */
package jowo;

import j.drama.play.jowosdk.entity.response.TagInfo;
import j.drama.play.jowosdk.entity.response.TagListResponse;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TagListHandler extends jowo.BaseResponseHandler {

    public final Callback callback;

    public TagListHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        String response = (String) object;
        // A non-success body such as {"code":403,"message":"x"} reaches the callback as
        // Result(403, "x"); a missing code reports 0.
        if (!jowo.SdkUtils.isSuccessResponse(response)) {
            try {
                JSONObject errorRoot = new JSONObject(response);
                String message = errorRoot.optString("message", "");
                int code = errorRoot.optInt("code", 0);
                callback.result(new Result<>(code, message));
                return;
            } catch (JSONException e) {
                // The body could not be parsed at all, so 1002 stands in for the server code.
                String errorMessage = "request fail " + e.getMessage();
                callback.result(new Result<>(1002, errorMessage));
                return;
            }
        }

        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.getJSONObject("data");
            JSONArray list = data.getJSONArray("list");

            ArrayList<TagInfo> tagList = new ArrayList<>();
            // An empty data.list still produces an OK result, wrapping an empty list.
            TagListResponse tagListResponse = new TagListResponse(tagList);

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                int tagTypeId = item.optInt("tagTypeId", 0);
                String tagName = item.optString("tagName");
                String language = item.optString("language");
                int tagId = item.optInt("tagId", 0);
                // Arguments go in the constructor's order (id, language, name, type id), which
                // differs from the order the fields are read above.
                TagInfo tagInfo = new TagInfo(tagId, language, tagName, tagTypeId);
                tagList.add(tagInfo);
            }

            callback.result(new Result(0, "OK", tagListResponse));
        } catch (Exception e) {
            // Missing data or list, or a non-object item, lands here.
            String errorMessage = "request fail " + e.getMessage();
            callback.result(new Result<>(1002, errorMessage));
        }
    }

    @Override
    public final void onFailure(Exception e) {
        // Only a failed request calls updateFlag; the parse-error paths above skip it.
        jowo.SdkUtils.updateFlag();
        String errorMessage = "request fail " + e.getMessage();
        callback.result(new Result<>(1002, errorMessage));
    }
}
