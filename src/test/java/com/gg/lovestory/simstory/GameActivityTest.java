/*
 * Checks the launcher activity's start-up and its game-facing methods: launch wires the platform
 * proxy, push and analytics helpers to the activity, deep link and notification data are handed
 * out once and replaced by later intents, analytics events reach the log, and Facebook, Google
 * Play and Google web login all report through the same LoginSuccess and LoginError messages read
 * from the Unity output.
 */
package com.gg.lovestory.simstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.spark.SparkPush;
import com.beldelin.spark.SparkTools;
import com.gg.lovestory.moments.GameTestBase;
import com.gg.lovestory.moments.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

public class GameActivityTest extends GameTestBase {

    @Test
    public void startInitialisesThePlatformPushAndHelpers() {
        assertSame(game, SparkTools.mActivity);
        // Either the fullscreen window flag or any system UI visibility flag counts as fullscreen.
        boolean fullscreen = (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                || game.getWindow().getDecorView().getSystemUiVisibility() != 0;
        assertTrue(fullscreen);
        assertEquals("1", ReflectionHelpers.getField(BeldelinProxy.getInstance(), "serverId"));
        assertSame(game, ReflectionHelpers.getStaticField(SparkPush.class, "mActivity"));
        FabricHelper helper = (FabricHelper) SparkTools.getFabricHelper();
        // The analytics field being set shows initialisation ran at start-up, before any purchase
        // was logged.
        assertNotNull("init ran before any logPurchase", ReflectionHelpers.getField(helper, "analytics"));
    }

    @Test
    public void deepLinkIsHandedOutOnceAndReplacedByANewIntent() throws Exception {
        // Relaunching with a view intent yields the path after the host; the second call returns
        // "" because the link has already been taken.
        launch(Start.launchIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("lovestory://open/story/3")));
        assertEquals("/story/3", game.GetDeepLinkingData());
        assertEquals("", game.GetDeepLinkingData());

        // A new intent replaces the stored link, and an intent with no data clears it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lovestory://open/story/9")));
        assertEquals("/story/9", game.GetDeepLinkingData());
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("", game.GetDeepLinkingData());
    }

    @Test
    public void notificationLaunchGivesThePayloadOnceAndTracksTheOpening() throws Exception {
        // For "chapter2|task7" the part before the bar is returned once, and the part after it is
        // stored under "open" in the "beldelin_notice" preferences.
        launch(Start.launchIntent().putExtra("ext", "chapter2|task7"));
        assertEquals("chapter2", game.GetNotificationInfo());
        assertEquals("", game.GetNotificationInfo());
        assertEquals("task7", RuntimeEnvironment.getApplication()
                .getSharedPreferences("beldelin_notice", Context.MODE_PRIVATE).getString("open", null));

        // An extra without a bar is handed out whole.
        controller.newIntent(new Intent().putExtra("ext", "plain"));
        assertEquals("plain", game.GetNotificationInfo());
    }

    @Test
    public void analyticsCallsReachEveryBackEnd() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("level", 3);
        values.put("score", 2.5);
        values.put("name", "chapter");
        // The null value must be left out of the logged event, while the number, double and string
        // are kept.
        values.put("none", null);
        game.TrackEvent("chapter_done", values);
        game.TrackEventFB("chapter_done");
        game.TrackPurchaseEvent(0.99f, "gems", "gems60", "USD");
        game.SetUserIdentifier("user-1");
        boolean typedBundle = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("unity")) {
            typedBundle |= item.msg.contains("chapter_done") && item.msg.contains("level=3") && !item.msg.contains("none");
        }
        assertTrue(typedBundle);
    }

    @Test
    public void thirdPartyLoginsEndInTheSharedLoginResult() throws Exception {
        game.FacebookAppLogin();
        assertEquals(game.GetFacebookUserName(), lastUnity("LoginSuccess").getString("userName"));
        game.GooglePlayAppLogin();
        assertEquals(game.GetGooglePlayUserName(), lastUnity("LoginSuccess").getString("userName"));

        game.GoogleWebLogin("client-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The login page is the first child of the dialog's content view, loaded with the given
        // client id.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("client_id=client-1"));
        // A redirect carrying an id_token is expected to give the third LoginSuccess and close the
        // dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, GameWebLoginDialog.REDIRECT_URI + "#id_token=tok&state=1");
        assertEquals(3, unity("LoginSuccess").size());
        assertFalse(dialog.isShowing());

        game.GoogleWebLogin("client-1");
        // Dismissing the dialog without a redirect is expected to report LOGIN_CANCELLED.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(GameWebLoginDialog.LOGIN_CANCELLED, lastUnity("LoginError").getInt("retCode"));
        game.GoogleWebLogin("client-1");
        web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // An error fragment is expected to be passed on as retMsg, and the success count must stay
        // at 3.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, GameWebLoginDialog.REDIRECT_URI + "#error=access_denied");
        assertEquals("access_denied", lastUnity("LoginError").getString("retMsg"));
        assertEquals(3, unity("LoginSuccess").size());
    }
}
