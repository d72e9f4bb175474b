/*
 * Stand-in for the help centre SDK (not the help centre): showHelp opens a dialog for the app id,
 * language and role given, and reports code 0 when it closes.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

public class HelpsCenter {
    private static HelpsCenter instance;
    private String appId = "";
    private String lang = "";

    public static HelpsCenter getInstance() {
        if (instance == null) {
            instance = new HelpsCenter();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void showHelp(final Activity activity, final Bundle role, final DialogListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(activity);
                TextView text = new TextView(activity);
                text.setText("Help for app " + appId + " (" + lang + "), role " + role.getString("roleName")
                        + " level " + role.getString("roleLevel"));
                dialog.setContentView(text);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onComplete(0, "closed");
                    }
                });
                dialog.show();
            }
        });
    }
}
