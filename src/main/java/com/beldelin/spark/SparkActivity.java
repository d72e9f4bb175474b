/*
 * Unity host activity that keeps the game fullscreen and relays platform SDK callbacks into the
 * Unity scene. onCreate applies fullscreen before calling SparkTools.Init. Each On* method
 * forwards its arguments to SparkTools.UnitySendMessage as an event name followed by key/value
 * pairs. When a navigation bar is detected, fullscreen uses system UI flags, which are reapplied
 * on focus changes and whenever the bar reappears. Otherwise it uses the window fullscreen flag
 * once.
 */
package com.beldelin.spark;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class SparkActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate so subclasses can refer to the activity.
     */
    protected SparkActivity mActivity = null;
    /**
     * Decided once in SetFullScreen; it also controls whether focus changes hide the system UI
     * again.
     */
    private boolean mHasNavBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        SetFullScreen();

        SparkTools.Init(this);
    }

    public void OnInit() {
    }
    public void OnExit(){
        // Only finishes this activity; no message is sent to Unity.
        finish();
    }

    public void OnLoginSuccess(final String klsso, final String klperson, final String userName, final String userId, final boolean isNew){
        // The boolean is sent as the string "true" or "false".
        SparkTools.UnitySendMessage("LoginSuccess",
            "klsso", klsso,
            "klperson", klperson,
            "userName", userName,
            "userId", userId,
            "isNew", isNew?"true":"false");
    }

    public void OnLoginError(int retCode, String retMsg){
        SparkTools.UnitySendMessage("LoginError",
            "retCode", retCode,
            "retMsg", retMsg);
    }

    public void OnGetServerList(String jsonServerList){
        SparkTools.UnitySendMessage("GetServerList",
            "serverList", jsonServerList);
    }

    public void OnInitServer(String serverId){
        SparkTools.UnitySendMessage("InitServer", "serverId", serverId);
    }

    public void OnPurchaseComplete(String partnersOrderId){
        SparkTools.UnitySendMessage("PurchaseComplete", "partnersOrderId", partnersOrderId);
    }

    public void OnPurchaseSuccess(String money, String partnersOrderId, String historyId, String coins){
        SparkTools.UnitySendMessage("PurchaseSuccess",
            "money", money,
            "partnersOrderId", partnersOrderId,
            "historyId", historyId,
            "coins", coins);
    }

    public void OnPurchaseError(int retCode, String retMsg, String partnersOrderId){
        SparkTools.UnitySendMessage("PurchaseError",
            "retCode", retCode,
            "retMsg", retMsg,
            "partnersOrderId", partnersOrderId);
    }

    public void OnSMSPaySuccess(String ackRet, String channel){
        // ackRet is sent under the key "itemCode".
        SparkTools.UnitySendMessage("SMSPaySuccess", "itemCode", ackRet, "channel", channel);
    }

    public void OnSMSPayError(int retCode, String retMsg){
        SparkTools.UnitySendMessage("SMSPayError", "retCode", retCode, "retMsg", retMsg);
    }

    public void OnSMSPayCancel(){
        SparkTools.UnitySendMessage("SMSPayCancel");
    }

    public void OnCloseWebView(){
        SparkTools.UnitySendMessage("CloseWebView");
    }

    public void OnLogout(){
        SparkTools.UnitySendMessage("Logout");
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // System UI flags can be cleared while the window is out of focus or touched, so regaining
        // focus applies them again.
        if (mHasNavBar)
            HideSystemUI();
    }

    private  void SetFullScreen(){
        //检测是否有导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && HasNavBar()) {
            // From KitKat the immersive flags are used. Below it they are used only when
            // Build.MODEL contains the given marker; every other device gets the window fullscreen
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mHasNavBar = true;
            else if (Build.MODEL.indexOf("HUAWEI") != -1)
                mHasNavBar = true;
        }

        //显示全屏
        if(mHasNavBar)
            HideSystemUI();
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void HideSystemUI(){
        //隐藏导航栏
        HideNavBar();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // Hides the bar again whenever the hide-navigation bit is cleared, for example after
            // the user swipes the bar into view.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                            HideNavBar();
                    }
                });
        }
    }

    private void HideNavBar(){
        // These visibility flags are not used below Jelly Bean, so nothing is changed there.
        if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;
        int uiOptions;
        // IMMERSIVE_STICKY is only added from KitKat. Without it, a touch brings the bar back
        // until the visibility listener hides it again.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else{
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private boolean HasNavBar(){
        // -1: unknown, 0: hardware keys present (no nav bar), 1: nav bar present
        int navBarState = -1;
        try{
            // Reads a system property through reflection. Any failure is swallowed and leaves the
            // state at -1, so the next check decides.
            Class<?> proClass = Class.forName("android.os.SystemProperties");
            Method getMethod = proClass.getMethod("get",String.class);
            String keyboardVal = (String)getMethod.invoke(proClass, "qemu.hw.mainkeys");
            // "1" maps to hardware keys, meaning no bar, and "0" maps to a bar; any other value
            // stays unknown.
            if ("1".equals(keyboardVal))
                navBarState = 0;
            else if( "0".equals(keyboardVal))
                navBarState = 1;
        }catch (Exception e){
        }

        if(navBarState >= 0)
            return navBarState > 0;

        Resources resources = getResources();
        // getIdentifier returns 0 when the framework has no such bool, which skips to the key
        // check.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if( id > 0)
            return resources.getBoolean(id);

        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        // Fallback: if either the back or the home key is missing, an on-screen bar is assumed.
        if( !hasHomeKey || !hasBackKey)
            return true;
        else
            return false;
    }
}
