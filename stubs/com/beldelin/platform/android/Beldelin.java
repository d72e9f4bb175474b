/*
 * Stand-in for the platform SDK's static API (not the platform, which signs in, bills and serves
 * game servers). Sign-in answers through the listener it is given: an empty name or password fails,
 * a success carries an account built from what was given, the guest's from the device id. The
 * third-party logins report their user info as JSON. Billing answers unpaid (see BeldelinProxy).
 * Location and language are kept here; the server list comes from servers.json beside this file.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.UUID;

public class Beldelin {
    public static final int CODE_EMPTY_ACCOUNT = 1001;
    public static final int CODE_NOT_PAID = 2001;

    static String channel = "";
    private static String location = "";
    private static String lang = "";
    private static PurchaseDialogListener subsListener;

    public interface initCallback {
        void onComplete(int code, Object msg);
    }

    public interface LogoutListener {
        void onLogout(Object t);
    }

    public interface LoginListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface RegistListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface BindListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface PurchaseListener {
        void onComplete(int code, String msg);
    }

    public interface PurchaseDialogListener {
        void onComplete(int code, String msg);
    }

    public interface DialogListener {
        void onComplete(int code, String msg);
    }

    public interface ExitCallback {
        void onComplete();

        void onNodialog();
    }

    public interface GetServerListListener {
        void onComplete(int code, String msg, ArrayList<BeldelinServerListEntity> servers, String serverList);
    }

    public interface RequestListener {
        void onComplete(String response);

        void onMalformedURLException(MalformedURLException error);

        void onIOException(IOException error);

        void onFileNotFoundException(FileNotFoundException error);
    }

    public static void login(Activity activity, String username, String pwd, String ext, LoginListener listener) {
        if (isEmpty(username) || isEmpty(pwd)) {
            listener.onComplete(CODE_EMPTY_ACCOUNT, "account or password is empty", null);
        } else {
            listener.onComplete(0, "ok", account(username, false, ""));
        }
    }

    public static void regist(Activity activity, String username, String pwd, RegistListener listener) {
        if (isEmpty(username) || isEmpty(pwd)) {
            listener.onComplete(CODE_EMPTY_ACCOUNT, "account or password is empty", null);
        } else {
            listener.onComplete(0, "ok", account(username, true, ""));
        }
    }

    public static void autoRegist(Activity activity, RegistListener listener) {
        listener.onComplete(0, "ok", account(guestName(activity), true, ""));
    }

    public static void bind(Activity activity, String username, String pwd, BindListener listener) {
        if (isEmpty(username) || isEmpty(pwd)) {
            listener.onComplete(CODE_EMPTY_ACCOUNT, "account or password is empty", null);
        } else {
            listener.onComplete(0, "ok", account(username, false, ""));
        }
    }

    public static void logout(Activity activity) {
    }

    public static void facebookAppLogin(Activity activity, LoginListener listener) {
        listener.onComplete(0, "ok", account("fb_" + getOpenUDID(activity), false, ""));
    }

    public static void facebookGetUserInfos(Activity activity, RequestListener listener) {
        JSONObject info = new JSONObject();
        try {
            info.put("user_name", "fb_" + getOpenUDID(activity));
            info.put("user_photo", "");
            info.put("user_id", userId("fb_" + getOpenUDID(activity)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(info.toString());
    }

    public static void googlePlusLogin(Activity activity, LoginListener listener) {
        String name = "gp_" + getOpenUDID(activity);
        listener.onComplete(0, "ok", account(name, false, "{\"displayName\":\"" + name + "\"}"));
    }

    /**
     * Turns the id token of a web sign-in into a login.
     */
    public static void googleWebLogin(Activity activity, String idToken, LoginListener listener) {
        if (isEmpty(idToken)) {
            listener.onComplete(CODE_EMPTY_ACCOUNT, "no id token", null);
        } else {
            listener.onComplete(0, "ok", account("gw_" + userId(idToken), false, ""));
        }
    }

    public static void prepareSingleChannelPurchase(Activity activity, String partnersOrderId, PurchaseDialogListener listener) {
        subsListener = listener;
    }

    public static void googlePlaySubsPurchase(Activity activity, String itemCode) {
        if (subsListener != null) {
            if (BeldelinProxy.isPaid()) {
                subsListener.onComplete(0, itemCode);
            } else {
                subsListener.onComplete(CODE_NOT_PAID, "not paid");
            }
        }
    }

    public static void getServerList(Activity activity, GetServerListListener listener, boolean refresh) {
        ArrayList<BeldelinServerListEntity> servers = new ArrayList<>();
        String json = readResource("servers.json");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject server = array.getJSONObject(i);
                servers.add(new BeldelinServerListEntity(server.getString("serverId"), server.getString("serverName")));
            }
        } catch (JSONException e) {
            listener.onComplete(-1, e.toString(), servers, "");
            return;
        }
        listener.onComplete(0, "ok", servers, json);
    }

    public static void showUserCenter(final Activity activity, final DialogListener listener) {
        BeldelinProxy.showDialog(activity, "User centre", "Signed in on " + getOpenUDID(activity), null, listener);
    }

    public static int getIndulgeTime() {
        // No play-time limit applies to this build.
        return -1;
    }

    public static String getOpenUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return isEmpty(id) ? UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString() : id;
    }

    public static String getLocation() {
        return location;
    }

    public static void setLocation(String value) {
        location = value;
    }

    public static String getSystemLocation(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getSystemLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void setLang(String value) {
        lang = value;
    }

    public static String getLang() {
        return lang;
    }

    static String readResource(String name) {
        InputStream in = Beldelin.class.getResourceAsStream(name);
        if (in == null) {
            return "";
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String guestName(Activity activity) {
        return "guest_" + getOpenUDID(activity);
    }

    private static String userId(String name) {
        return String.valueOf(name.hashCode() & 0x7fffffff);
    }

    private static BeldelinEntity account(String name, boolean isNew, String thirdPartyData) {
        return new BeldelinEntity(UUID.randomUUID().toString(), userId(name), name, userId(name), isNew, thirdPartyData);
    }
}
