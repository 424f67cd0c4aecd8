/*
 * Stand-in for QQ's SDK (com.tencent.tauth), which no registry serves: only the members the app
 * calls. login starts the QQ app's login for a result; the app's answer (extra "response": the JSON
 * answer, or extra "error" with "message") comes back through onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("app_id", appId).putExtra("scope", scope),
                REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onError(new UiError(data.getIntExtra("error", -1), data.getStringExtra("message"), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(-4, "bad answer", String.valueOf(e)));
            }
        }
        return true;
    }
}
