/*
 * Stand-in for the platform SDK's notice service (not the platform): records notification events
 * and the push token in the app's preferences and log, and tells whether notifications are on.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class BeldelinNoticeUtil {
    static final String TAG = "BeldelinNotice";
    static final String PREFS = "beldelin_notice";

    public static void track(Context context, String event, String taskId) {
        Log.i(TAG, "track " + event + " " + taskId);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(event, taskId).apply();
    }

    public static void registerToken(Context context, String token) {
        Log.i(TAG, "token " + token);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
