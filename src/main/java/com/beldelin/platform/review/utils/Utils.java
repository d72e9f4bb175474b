/*
 * Small helpers of the review module: manifest metadata, the device id, debug logging and toasts
 * that may be asked for from network threads.
 */
package com.beldelin.platform.review.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.beldelin.platform.review.UserInfo;

import java.util.UUID;

public class Utils {

    /**
     * The metadata value as text, or "" when the key is absent.
     */
    public static String getMetadata(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            logd("BeldelinReview", e.toString());
        }
        return "";
    }

    public static String getDeviceUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            androidId = context.getPackageName();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    public static void logd(String tag, String message) {
        if (UserInfo.ENABLE_LOG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void showMessage(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
