/*
 * Stand-in for the platform SDK's share helper (not the platform): shares the saved image with
 * its title and message through the system share sheet.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class BeldelinShare {
    private static BeldelinShare instance;

    public static BeldelinShare getInstance() {
        if (instance == null) {
            instance = new BeldelinShare();
        }
        return instance;
    }

    public void shareLocalImg(Activity activity, String imgPath, String title, String message, int textX, int textY,
                              int textSize, int textColor, Beldelin.DialogListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(send, title));
        listener.onComplete(0, "shared");
    }
}
