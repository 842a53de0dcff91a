/*
 * Handles the SdkUser/init reply. On success it stores the token and user id both on the JowoSdk
 * singleton and in prefs under "ut" and "uid", then reports an InitResponse with code 0. Otherwise
 * it reports the server's code and message, or 1002.
 */
package jowo;

import j.drama.play.jowosdk.entity.response.InitResponse;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitResponseHandler extends StringResponseHandler {
    public final Callback callback;

    public InitResponseHandler(Callback callback) {
        this.callback = callback;
    }

    public void onSuccess(String it) {
        // As in the other handlers, a missing code reads as 0 on this path, and a body that is not
        // JSON gives 1002.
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
            try {
                JSONObject jsonObject = new JSONObject(it);
                JSONObject data = jsonObject.getJSONObject("data");
                // optString yields "" for an absent key, so a reply without a token still succeeds
                // and saves an empty token, which makes the next init request again.
                String token = data.optString("token");
                String userId = data.optString("userId");

                final InitResponse initResponse = new InitResponse();
                initResponse.setUserId(userId);


                JowoSdk.getInstance().token = token;
                PrefsHelper.getInstance().putString("ut", token);
                JowoSdk.getInstance().userId = userId;
                PrefsHelper.getInstance().putString("uid", userId);

                callback.result(new Result(0, "OK", initResponse));
            } catch (JSONException ex) {
                // Unlike the other 1002 paths, the message here carries the raw body instead of
                // the exception text.
                callback.result(new Result(1002, "request fail " + it));
            }
        }
    }

    public void onFailure(Exception e) {
        SdkUtils.updateFlag();
        callback.result(new Result<>(1002, "request fail " + e.getMessage()));
    }
}
