/*
 * Runs the game on top of GoogleBeldelinActivity and offers public methods for tracking, login, deep
 * links, notifications, reviews and sharing. Launch intents and deferred Facebook app links fill
 * m_dlDataPath and m_notifExt; the matching Get methods return each value once and then clear it.
 * Tracking calls go out to AppsFlyer, Firebase and Facebook. Facebook and Google Play logins
 * finish in SparkSDK.OnLoginComplete. BeldelinReview wrappers all share the m_ReviewExt bundle and
 * send their results back through SparkTools.UnitySendMessage, so SetReviewUserInfo should run
 * before them if user info is to be attached.
 */
package com.gg.lovestory.simstory;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.spark.SparkSDK;
import com.beldelin.spark.SparkTools;
import com.beldelin.spark.platform.GoogleBeldelinActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends GoogleBeldelinActivity {
    /**
     * These three Facebook fields are filled only by a successful FacebookAppLogin and stay null
     * until then.
     */
    private String mFacebookUserName;
    private String mFacebookUserPhoto;
    private String mFacebookUserID;


    /**
     * Stays empty until a successful GooglePlayAppLogin parses a displayName.
     */
    private String mGooglePlayUserName = "";
    /**
     * TrackEventFB creates this on first use and reuses it afterwards.
     */
    private AppEventsLogger mLogger = null;
    /**
     * Stays null until SetReviewUserInfo runs; every BeldelinReview.getInstance call receives it as
     * it is at that moment.
     */
    private Bundle m_ReviewExt;

    /**
     * m_notifExt and m_dlDataPath hold one-shot values: intent handling sets them, and
     * GetNotificationInfo and GetDeepLinkingData reset them to empty after reading.
     */
    private String m_notifExt = "";
    private String m_dlDataPath = "";
    /**
     * SetCommentAdVisible sets this flag and OpenReviewsPage reads it.
     */
    private Boolean m_AdVisible = false;
    /**
     * When this is null, TrackEvent skips Firebase and logs to AppsFlyer only.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle bundle) {
        Log.v("Unity", "onCreate:" + bundle);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppEventsLogger.activateApp(this.getApplication());
        // The fetch is asynchronous. When a link arrives, its path replaces m_dlDataPath, possibly
        // overwriting a path that ProcessExtraData took from the launch intent.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            Uri params = Uri.parse(appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL"));
                            if (params != null)
                                m_dlDataPath = params.getPath();
                        }
                    }
                }
        );

        ProcessExtraData();

        super.onCreate(bundle);
        // Registers the helper that TrackPurchaseEvent later gets back through
        // SparkTools.getFabricHelper().
        SparkTools.setFabricHelper(new FabricHelper());
    }

    @Override
    public void onNewIntent(Intent intent){
        Log.v("unity", "onNewIntent(), intent = "+ intent);

        super.onNewIntent(intent);
        // ProcessExtraData reads getIntent(), so the new intent must be set first; without this it
        // would parse the original launch intent again.
        setIntent(intent);
        ProcessExtraData();
    }

    /**
     * Reads the current intent. A VIEW intent with data updates the deep-link path, and an "ext"
     * extra updates the notification payload. Intents without these leave the earlier values
     * untouched.
     */
    private void ProcessExtraData()
    {
        Intent intent = getIntent();

        String action = intent.getAction();
        if (action != null && Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            Log.v("unity", "ProcessExtraData(), action = "+ action+", uri = "+uri);
            if(uri != null)
                m_dlDataPath = uri.getPath();

        }

        // "ext" carries the notification payload, optionally followed by "|taskid"
        String ext = intent.getStringExtra("ext");
        Log.v("unity", "ProcessExtraData(), ext = "+ ext);
        if(ext != null)
        {
            // split takes a regex, so the pipe must be escaped. "a|t1" gives ext "a" and taskid
            // "t1". "a" stays whole with an empty taskid. "a|t1|x" drops the third part.
            String[] arrExt = ext.split("\\|");
            String taskid = "";
            if(arrExt.length > 1)
            {
                ext = arrExt[0];
                taskid = arrExt[1];
            }
            m_notifExt = ext;
            Log.v("unity", "onNewIntent(), ext = "+ ext+" taskid = "+taskid);

            // An "open" event is tracked only when a task id was present.
            if(!SparkTools.IsNullOrEmpty(taskid))
                BeldelinNoticeUtil.track(this, "open", taskid);
        }
    }


    public void SetUserIdentifier(String identifier){
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }

    /**
     * AppsFlyer receives the raw map, while Firebase receives a Bundle built by checking each
     * value's boxed type.
     */
    @Override
    public void TrackEvent(final String name, final HashMap<String, Object> values)
    {
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), name, values);

        if(mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            for(Map.Entry<String, Object> entry : values.entrySet()){
                Object value = entry.getValue();
                // Null values are left out of the Firebase bundle but remain in the map already
                // sent to AppsFlyer.
                if(value == null)
                    continue;

                if(value instanceof Double){
                    bundle.putDouble(entry.getKey(), (Double)value);
                }else if(value instanceof Integer){
                    bundle.putInt(entry.getKey(), (Integer)value);
                }else if(value instanceof Float){
                    bundle.putFloat(entry.getKey(), (Float)value);
                }else if(value instanceof Short){
                    bundle.putShort(entry.getKey(), (Short)value);
                }else if(value instanceof Long){
                    bundle.putLong(entry.getKey(), (Long)value);
                }else if(value instanceof Boolean){
                    bundle.putBoolean(entry.getKey(), (Boolean)value);
                }else{
                    // Anything other than the listed boxed primitives, such as a String or a
                    // nested object, is stored as its toString() text.
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
            Log.v("unity", "TrackEvent(), eventName = "+ name+", bundle = "+bundle);
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    /**
     * Logs only the event name, with no parameters, through the lazily created Facebook logger.
     */
    public void TrackEventFB(String name){

        if(mLogger == null)
            mLogger = AppEventsLogger.newLogger(this);
        mLogger.logEvent(name);
    }

    /**
     * AppsFlyer and logPurchase receive the four arguments in the same order, so both back ends
     * record the same mapping; revenue is boxed to Float in the map.
     */
    @Override
    public void TrackPurchaseEvent(float revenue, String contentType, String contentId, String currency)
    {
        BeldelinUtil.logd("SparkSDK", "Purchase: revenue = " + revenue + ", contentType = " + contentType+", contentId = "+contentId+", currency = "+currency);

        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        values.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        values.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        values.put(AFInAppEventParameterName.CURRENCY, currency);

        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, values);
        SparkTools.getFabricHelper().logPurchase(revenue, contentType, contentId, currency);
    }

    public void FacebookAppLogin()
    {
        Beldelin.facebookAppLogin(this, new Beldelin.LoginListener() {
            @Override
            public void onComplete(int retCode, String retMsg, BeldelinEntity entity) {
                // On success, user info is fetched before reporting, so OnLoginComplete runs
                // inside the nested onComplete; on failure it is reported straight away.
                if (retCode == 0) {
                    Beldelin.facebookGetUserInfos(mActivity, new Beldelin.RequestListener()
                    {
                        @Override
                        public void onComplete(String userInfo) {
                            try {
                                JSONObject info = BeldelinUtil.parseJson(userInfo);
                                mFacebookUserName = info.getString("user_name");
                                mFacebookUserPhoto = info.getString("user_photo");
                                mFacebookUserID = info.getString("user_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            SparkSDK.OnLoginComplete(retCode, retMsg, entity);
                        }

                        @Override
                        public void onMalformedURLException(MalformedURLException error) {
                        }

                        @Override
                        public void onIOException(IOException error) {
                        }

                        @Override
                        public void onFileNotFoundException(FileNotFoundException error) {
                        }
                    });
                } else {
                    SparkSDK.OnLoginComplete(retCode, retMsg, entity);
                }
            }
        });
    }

    /**
     * The dialog is built on the UI thread, so this method returns before the dialog appears; the
     * outcome reaches the listener from SparkSDK.GetLoginListener().
     */
    public void GoogleWebLogin(final String clientID)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameWebLoginDialog dlg = new GameWebLoginDialog(mActivity, clientID);
                dlg.showLogin(SparkSDK.GetLoginListener());
            }
        });
    }

    public String GetFacebookUserName()
    {
        return mFacebookUserName;
    }
    public String GetFacebookUserPhoto() {
        return mFacebookUserPhoto;
    }

    public void GooglePlayAppLogin() {
        Beldelin.googlePlusLogin(this, new Beldelin.LoginListener() {
            @Override
            public void onComplete(int retCode, String retMsg, BeldelinEntity entity) {
                // OnLoginComplete is called exactly once whatever the result; the display name is
                // parsed only on success, and a parse error leaves the previous name in place.
                if (retCode == 0) {
                    String thirdParty = entity.getThirdPartyData();

                    BeldelinUtil.logd("SparkSDK", "GooglePlayAccountData: " + thirdParty);
                    try {
                        JSONObject user = BeldelinUtil.parseJson(thirdParty);
                        mGooglePlayUserName = user.getString("displayName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                SparkSDK.OnLoginComplete(retCode, retMsg, entity);
            }
        });
    }

    public String GetGooglePlayUserName(){
        return mGooglePlayUserName;
    }

    public boolean IsNotificationEnabled()
    {
        return BeldelinNoticeUtil.isNotificationEnabled(this);
    }

    /**
     * Returns the stored path once and then clears it. After a VIEW intent with path "/story/3",
     * the first call returns "/story/3" and the next returns "".
     */
    public String GetDeepLinkingData()
    {
        String path = "";
        if(!SparkTools.IsNullOrEmpty(m_dlDataPath))
        {
            path = m_dlDataPath;
            m_dlDataPath = "";
        }

        Log.v("unity", "GetDeepLinkingData = "+path);
        return path;
    }

    /**
     * Works like GetDeepLinkingData: the payload is handed out once, and later calls return ""
     * until a new intent supplies one.
     */
    public String GetNotificationInfo()
    {
        String ret = "";
        if(!SparkTools.IsNullOrEmpty(m_notifExt))
        {
            ret = m_notifExt;
            m_notifExt = "";
        }

        Log.v("unity", "GetNotificationInfo = "+ret);
        return ret;
    }

    /*
     *Review
     */
    public void SetReviewUserInfo(int userType, int userLevel, String userName,int userAge)
    {
        // A userType of 1 maps to "vip" and any other value to the default type; later calls
        // overwrite the same "ext" entry.
        if(m_ReviewExt == null)
            m_ReviewExt = new Bundle();

        String type = BeldelinReview.NOMAL_USER;
        if(userType == 1)
            type = BeldelinReview.VIP_USER;
        String userInfo = BeldelinReview.formatExtDate(type, userLevel, userName, userAge);
        m_ReviewExt.putString(BeldelinReview.EXT, userInfo);

    }
    public void GetReviewsAmount(final String itemId, String gameKey, String serverId, String username)
    {
        BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).getReviewsAmount(this, itemId, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int amount, Object extido) {
                // Only when amount is 0 is extido's text sent with itemId; other amounts send
                // nothing.
                if (amount == 0) {
                    String strAmount = extido.toString();
                    SparkTools.UnitySendMessage("Review2", "amount", strAmount, "itemId", itemId);
                }
            }
        });
    }
    public void SetReviewClickHandler(String gameKey, String serverId, String username)
    {
        BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).setOnClickListener(new BeldelinReview.OnClickListener() {
            @Override
            public void onComplete(int tag, String userName, String userId) {
                // Only IMG_CLICKED, an avatar tap, closes the page and forwards the user's name
                // and id; other tags are ignored.
                if (tag == BeldelinReview.IMG_CLICKED)
                {
                    CloseReviewsPage();
                    SparkTools.UnitySendMessage("ReviewClick", "tag", tag, "userName", userName, "userId",userId);
                }
            }
        });
    }

    public void SetCommentAdVisible(int visible)
    {
        // Only 1 turns the ad on; the value takes effect at the next OpenReviewsPage.
        m_AdVisible = visible == 1;
    }
    public void SetCommentTopImageUrl(String strUrl)
    {
        BeldelinReview.setHeadPic(strUrl);
    }
    public void OpenReviewsPage(String title, String gameKey, String serverId, String username)
    {
        // The click handler is registered before the page opens, so clicks on that page are routed
        // back.
        SetReviewClickHandler(gameKey,serverId,username);
        BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).startReviewsPage(this, title, m_AdVisible);
    }
    public void ShowMyReviewsPage(String itemId, String gameKey, String serverId, String username)
    {
        SetReviewClickHandler(gameKey, serverId, username);
		BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).showMyReviewsPage(this, itemId);
	}
    public void CloseReviewsPage()
    {
        BeldelinReview.finish();
    }
    public void HideMyReviews(boolean isHide, String gameKey, String serverId, String username)
    {
        BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).hideMyReviews(isHide);
    }
    public void GetNewMessageAmount(String itemId, String gameKey, String serverId, String username)
    {
        // The callback's own itemId parameter shadows the method argument, so the id forwarded is
        // the one the callback reports.
        BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).getNewMessageAmount(this, itemId, new BeldelinReviewHttp.ReviewAmountCallback() {
            @Override
            public void onComplete(int amount, String itemId, Object extido) {
                if (amount == 0)
                {
                    String strAmount = extido.toString();
                    SparkTools.UnitySendMessage("ReviewNewAmount", "amount", strAmount,"itemId", itemId);
                }
            }
        });
    }
    public void ReadMessages(String itemId, String gameKey, String serverId, String username)
    {
        BeldelinReview.getInstance(gameKey, serverId, username, m_ReviewExt).readMessages(this, itemId, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int amount, Object extido) {
                // The result is only logged; nothing is sent back.
                Log.v("unity", "ReadMessages = "+ amount);
            }
        });
    }

    public void ShareText(String subject, String text)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser, titled with subject, wraps a plain-text send intent that carries only text.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(sendIntent, subject);
        startActivity(shareIntent);
    }

    public boolean IsAppInstalled(String packageName)
    {
        try
        {
            PackageManager packageManager = this.getPackageManager();
            // Only whether the lookup succeeds matters; GET_GIDS merely picks what the ignored
            // result contains. NameNotFoundException means the package is not installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
