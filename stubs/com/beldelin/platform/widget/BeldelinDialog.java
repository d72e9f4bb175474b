/*
 * Stand-in for the platform SDK's dialog (not the platform): an alert dialog with a title, a
 * message and two buttons.
 */
package com.beldelin.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class BeldelinDialog {
    private final AlertDialog.Builder builder;

    public BeldelinDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void show() {
        builder.create().show();
    }
}
