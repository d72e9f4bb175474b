/*
 * Stand-in for the platform SDK's proxy (not the platform, and not a billing service). init reads
 * the channel and location from the app's metadata and calls back at once; logins go through
 * Beldelin; billing answers unpaid, and only a test may switch the paid flag on; exit shows no
 * dialog of its own; the web view is a dialog that reports when it closes.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinProxy {
    private static final String TAG = "BeldelinProxy";
    private static BeldelinProxy instance;
    private static boolean paid = false;

    private Beldelin.LogoutListener logoutListener;
    private Beldelin.PurchaseListener purchaseSuccessListener;
    private String serverId = "";

    public static BeldelinProxy getInstance() {
        if (instance == null) {
            instance = new BeldelinProxy();
        }
        return instance;
    }

    public static boolean isPaid() {
        return paid;
    }

    public void init(Activity activity, Beldelin.initCallback callback) {
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                Beldelin.channel = metaData.getString("Beldelin.channel", "");
                if (Beldelin.getLocation().isEmpty()) {
                    Beldelin.setLocation(metaData.getString("Beldelin.location", ""));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        callback.onComplete(0, "ok");
    }

    public void setLogoutListener(Beldelin.LogoutListener listener) {
        logoutListener = listener;
    }

    public void setPurchaseSuccessListener(Beldelin.PurchaseListener listener) {
        purchaseSuccessListener = listener;
    }

    public void setBeldelinServerId(String id) {
        serverId = id;
    }

    public void doLogin(Activity activity, Beldelin.LoginListener listener) {
        Beldelin.autoRegist(activity, listener::onComplete);
    }

    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        doLogin(activity, listener);
    }

    public void submitRoleInfo(Activity activity, Bundle role) {
        Log.i(TAG, "role on server " + serverId + ": " + role);
    }

    /**
     * Unpaid: the listener gets CODE_NOT_PAID. Paid: it gets 0 and the purchase-success listener
     * gets the order's data.
     */
    public void purchase(Activity activity, String itemName, int price, int appRate, String partnersOrderId,
                         Beldelin.PurchaseDialogListener listener) {
        if (!paid) {
            listener.onComplete(Beldelin.CODE_NOT_PAID, "not paid");
            return;
        }
        listener.onComplete(0, partnersOrderId);
        if (purchaseSuccessListener != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("data", new JSONObject()
                        .put("pay_amount", String.valueOf(price))
                        .put("pay_coins", String.valueOf(price * appRate))
                        .put("poid", partnersOrderId)
                        .put("history_id", itemName + "_" + System.currentTimeMillis()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            purchaseSuccessListener.onComplete(0, data.toString());
        }
    }

    /**
     * SMS pay: 0 with the item code when paid, otherwise 1 (error).
     */
    public void smsPay(Activity activity, String itemName, String itemCode, int price, Beldelin.PurchaseListener listener) {
        if (paid) {
            listener.onComplete(0, itemCode);
        } else {
            listener.onComplete(1, "not paid");
        }
    }

    public void exit(Activity activity, Beldelin.ExitCallback callback) {
        callback.onNodialog();
    }

    public void showWeb(Activity activity, String url, Beldelin.DialogListener listener) {
        showDialog(activity, null, null, url, listener);
    }

    /**
     * Shows a dialog with a text or a web page and reports code 0 when it closes.
     */
    static void showDialog(final Activity activity, final String title, final String text, final String url,
                           final Beldelin.DialogListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(activity);
                if (url != null) {
                    WebView webView = new WebView(activity);
                    webView.loadUrl(url);
                    dialog.setContentView(webView);
                } else {
                    TextView textView = new TextView(activity);
                    textView.setText(text);
                    dialog.setContentView(textView);
                    dialog.setTitle(title);
                }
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
