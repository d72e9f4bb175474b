/*
 * Stand-in for the platform SDK's utilities (not the platform): logging, JSON, string resources
 * by name and the SIM card type.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUtil {
    public static final int SIM_NONE = 0;
    public static final int SIM_CHINA_MOBILE = 1;
    public static final int SIM_CHINA_UNICOM = 2;
    public static final int SIM_CHINA_TELECOM = 3;
    public static final int SIM_OTHER = 4;

    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * The string resource of that name, or "" when the app has none.
     */
    public static String getResourcesString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 0 without a ready SIM card; otherwise the operator read from its MCC/MNC.
     */
    public static int getSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return SIM_NONE;
        }
        String operator = String.valueOf(tm.getSimOperator());
        if (operator.matches("4600[0278]")) {
            return SIM_CHINA_MOBILE;
        } else if (operator.matches("4600[16]")) {
            return SIM_CHINA_UNICOM;
        } else if (operator.matches("460(03|05|11)")) {
            return SIM_CHINA_TELECOM;
        }
        return SIM_OTHER;
    }
}
