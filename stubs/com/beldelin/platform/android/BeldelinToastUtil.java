/*
 * Stand-in for the platform SDK's toast helper (not the platform).
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.widget.Toast;

public class BeldelinToastUtil {

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
