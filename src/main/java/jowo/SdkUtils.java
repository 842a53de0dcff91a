/*
 * Helpers for empty-string checks and for judging server replies; each rejected reply toggles the
 * "hu" preference through updateFlag.
 */
package jowo;

import android.content.SharedPreferences;

import org.json.JSONObject;

public abstract class SdkUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Success needs both code 0 and message "success". For example, {"code":0,"message":"ok"}
     * returns false but skips updateFlag, which runs only for a nonzero code or an empty or
     * unparseable body.
     */
    public static boolean isSuccessResponse(String response) {
        if (response == null || response.length() == 0) {
            updateFlag();
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code", -1);
            String message = jsonObject.optString("message", "");
            if (code != 0) {
                updateFlag();
            }
            return code == 0 && message.equals("success");
        } catch (Exception ex) {
            updateFlag();
            return false;
        }

    }

    // A stored value other than "S" becomes "S"; "S" or no value becomes "P".
    public static void updateFlag() {
        SharedPreferences prefs = PrefsHelper.getInstance().prefs;
        String value = prefs != null ? prefs.getString("hu", "") : "";
        if (!isEmpty(value) && !value.equals("S")) {
            PrefsHelper.getInstance().putString("hu", "S");
        } else {
            PrefsHelper.getInstance().putString("hu", "P");
        }
    }
}
