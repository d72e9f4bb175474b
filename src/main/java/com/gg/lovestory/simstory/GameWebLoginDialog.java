/*
 * Google sign-in in a web view for devices without Play services. showLogin opens Google's sign-in
 * page for the client id; when the page redirects back with an id token, the platform SDK turns it
 * into a login and reports to the listener. A redirect with an error, or closing the dialog
 * without signing in, reports a failure code instead.
 */
package com.gg.lovestory.simstory;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldelin.platform.android.Beldelin;

public class GameWebLoginDialog extends Dialog {
    public static final int LOGIN_FAILED = 1;
    public static final int LOGIN_CANCELLED = 2;
    static final String REDIRECT_URI = "http://localhost/oauth2callback";

    private final Activity mActivity;
    private final String mClientID;
    private Beldelin.LoginListener mListener;
    private boolean mReported = false;

    public GameWebLoginDialog(Activity activity, String clientID) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mActivity = activity;
        mClientID = clientID;
    }

    public void showLogin(Beldelin.LoginListener listener) {
        mListener = listener;
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                // The token comes back in the fragment: ...#id_token=xxx&...
                Uri result = Uri.parse(url.replaceFirst("#", "?"));
                String idToken = result.getQueryParameter("id_token");
                mReported = true;
                dismiss();
                if (idToken == null || idToken.isEmpty()) {
                    mListener.onComplete(LOGIN_FAILED, String.valueOf(result.getQueryParameter("error")), null);
                } else {
                    Beldelin.googleWebLogin(mActivity, idToken, mListener);
                }
                return true;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mReported) {
                    mReported = true;
                    mListener.onComplete(LOGIN_CANCELLED, "login cancelled", null);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(Uri.parse("https://accounts.google.com/o/oauth2/v2/auth").buildUpon()
                .appendQueryParameter("client_id", mClientID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "id_token")
                .appendQueryParameter("scope", "openid profile email")
                .appendQueryParameter("nonce", String.valueOf(System.currentTimeMillis()))
                .build().toString());
        show();
    }
}
