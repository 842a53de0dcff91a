/*
 * Turns a block-list response into a BlockInfoResponse for the caller's callback. Successful
 * bodies have data.list parsed into BlockInfo items. An unsuccessful body is passed on with its
 * own code and message. Unparseable bodies, missing data and request failures are reported as code
 * 1002 with the error text.
 */
package jowo;

import j.drama.play.jowosdk.entity.response.BlockInfo;
import j.drama.play.jowosdk.entity.response.BlockInfoResponse;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlockListHandler extends jowo.BaseResponseHandler {

    public final Callback callback;

    public BlockListHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        String response = (String) object;
        // For a non-success body such as {"code":401,"message":"x"} the callback gets Result(401,
        // "x"); a body without code reports 0.
        if (!SdkUtils.isSuccessResponse(response)) {
            try {
                JSONObject errorRoot = new JSONObject(response);
                String message = errorRoot.optString("message", "");
                int code = errorRoot.optInt("code", 0);
                callback.result(new Result<>(code, message));
                return;
            } catch (JSONException e) {
                // The body was not JSON at all, so no server code is available and 1002 is used.
                String errorMessage = "request fail " + e.getMessage();
                callback.result(new Result<>(1002, errorMessage));
                return;
            }
        }
        try {
            ArrayList<BlockInfo> list = new ArrayList<>();
            // The list starts empty and is filled below, so an empty data.list still yields an OK
            // result with no blocks.
            BlockInfoResponse blockInfoResponse = new BlockInfoResponse(list);
            JSONObject root = new JSONObject(response);
            JSONObject data = root.getJSONObject("data");
            JSONArray blocks = data.getJSONArray("list");
            for (int i = 0; i < blocks.length(); i++) {
                JSONObject item = blocks.getJSONObject(i);
                // A missing blockId becomes 0 and missing text fields become empty strings.
                int blockId = item.optInt("blockId", 0);
                String blockName = item.optString("blockName");
                String name = item.optString("name");
                String language = item.optString("language");
                BlockInfo blockInfo = new BlockInfo();
                blockInfo.setBlockId(blockId);
                blockInfo.setBlockName(blockName);
                blockInfo.setName(name);
                blockInfo.setLanguage(language);
                list.add(blockInfo);
            }
            // 回调成功，返回 BlockInfoResponse（包含 list 等）
            callback.result(new Result(0, "OK", blockInfoResponse));
        } catch (Exception e) {
            // Reached when data or data.list is absent or malformed, or when an item is not an
            // object.
            String errorMessage = "request fail " + e.getMessage();
            callback.result(new Result(1002, errorMessage));
        }
    }

    @Override
    public final void onFailure(Exception e) {
        // Only a failed request updates the flag; the parse failures above do not.
        SdkUtils.updateFlag();
        String errorMessage = "request fail " + e.getMessage();
        callback.result(new Result(1002, errorMessage));
    }
}
