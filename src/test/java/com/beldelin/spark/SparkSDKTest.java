package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.gg.lovestory.moments.GameTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

public class SparkSDKTest extends GameTestBase {

    /**
     * BeldelinProxy.paid and the Beldelin location are static fields, so a test that flips either
     * would otherwise carry it into the next test; the reset puts them back to unpaid and "world".
     */
    @After
    public void unpaidAndWorldAgain() {
        ReflectionHelpers.setStaticField(BeldelinProxy.class, "paid", false);
        Beldelin.setLocation("world");
    }

    /**
     * Writes straight into the meta-data bundle of the installed package info, so any read of that
     * key after this call sees the new value for the rest of the test.
     */
    private void setMetaData(String key, String value) {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * True as soon as any recorded log line under the tag contains the text; false when none does,
     * including when nothing was logged under that tag.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyLoginPathReportsTheAccountOrTheError() throws Exception {
        // Each of the six login calls up to SwitchAccount is expected to add exactly one
        // LoginSuccess, which the count of 6 below checks.
        SparkSDK.LoginWithPWD("amy", "secret");
        assertEquals("amy", lastUnity("LoginSuccess").getString("userName"));
        assertEquals("false", lastUnity("LoginSuccess").getString("isNew"));
        SparkSDK.Register("ben", "pw");
        assertEquals("true", lastUnity("LoginSuccess").getString("isNew"));
        SparkSDK.BindAccount("cat", "pw");
        assertEquals("cat", lastUnity("LoginSuccess").getString("userName"));
        SparkSDK.LoginWithUUID();
        SparkSDK.Login();
        SparkSDK.SwitchAccount();
        assertEquals(6, unity("LoginSuccess").size());
        // The last success comes from SwitchAccount, which is expected to produce a guest name.
        assertTrue(lastUnity("LoginSuccess").getString("userName").startsWith("guest_"));

        // An empty password is rejected with CODE_EMPTY_ACCOUNT, and the same retMsg is expected
        // as the latest toast, since the login error toast is on by default.
        SparkSDK.LoginWithPWD("amy", "");
        JSONObject error = lastUnity("LoginError");
        assertEquals(Beldelin.CODE_EMPTY_ACCOUNT, error.getInt("retCode"));
        assertEquals(error.getString("retMsg"), ShadowToast.getTextOfLatestToast());

        SparkSDK.Logout();
        assertEquals(1, unity("Logout").size());
    }

    @Test
    public void loginErrorShowsNoToastWhenTheSettingIsOff() {
        // The value is stored as the string "false", not a boolean.
        setMetaData("Spark.showLoginErrorToast", "false");
        SparkSDK.Register("", "pw");
        // Waiting for the error first means the toast check runs only after the error path has
        // finished.
        lastUnity("LoginError");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void purchaseNamesTheItemFromItsPaycodeAndAnswersUnpaid() throws Exception {
        // The paycode looked up for gems60 is expected to become the logged item name; unpaid, the
        // purchase ends in PurchaseError carrying the caller's order id.
        SparkSDK.Purchase("gems60", "Gems", 6, 10, "order-1");
        JSONObject error = lastUnity("PurchaseError");
        assertEquals(Beldelin.CODE_NOT_PAID, error.getInt("retCode"));
        assertEquals("order-1", error.getString("partnersOrderId"));
        // The trailing comma pins the end of the name, so "itemName:p01," cannot match the later
        // "itemName:Gems_p01," line.
        assertTrue(logged("SparkSDK", "itemName:p01,"));

        // A product with no paycode is expected to fall back to the display name.
        SparkSDK.Purchase("nopaycode", "Gems", 6, 10, "order-2");
        assertTrue(logged("SparkSDK", "itemName:Gems,"));

        // Under the "buka" channel, the name is expected to join the display name and the paycode
        // with an underscore.
        setMetaData("Beldelin.channel", "buka");
        SparkSDK.Purchase("gems60", "Gems", 6, 10, "order-3");
        assertTrue(logged("SparkSDK", "itemName:Gems_p01,"));
        // None of the three unpaid purchases may report completion.
        assertTrue(unity("PurchaseComplete").isEmpty());
    }

    @Test
    public void paidPurchaseCompletesAndReportsTheAmounts() throws Exception {
        // Only this test sets paid to true; the @After method clears it again.
        ReflectionHelpers.setStaticField(BeldelinProxy.class, "paid", true);
        SparkSDK.Purchase("gems60", "Gems", 6, 10, "order-4");
        assertEquals("order-4", lastUnity("PurchaseComplete").getString("partnersOrderId"));
        JSONObject success = lastUnity("PurchaseSuccess");
        assertEquals("6", success.getString("money"));
        // Coins are expected to be money times the fourth argument: 6 × 10 = 60, both reported as
        // strings.
        assertEquals("60", success.getString("coins"));
        assertEquals("order-4", success.getString("partnersOrderId"));
        SparkSDK.SMSPay("Gems", "gems60", 6);
        // A paid SMS payment is expected to report the "google" channel.
        assertEquals("google", lastUnity("SMSPaySuccess").getString("channel"));
    }

    @Test
    public void smsAndSubscriptionsAnswerUnpaid() throws Exception {
        SparkSDK.SMSPay("Gems", "gems60", 6);
        // While unpaid, SMSPay is expected to fail with retCode 1 rather than a Beldelin error
        // code.
        assertEquals(1, lastUnity("SMSPayError").getInt("retCode"));
        SparkSDK.PrepareSingleChannelPurchase("vip_month", "order-5");
        assertEquals("order-5", lastUnity("PurchaseError").getString("partnersOrderId"));
        // Subscription preparation and update are each expected to fail with their own order id
        // while unpaid.
        SparkSDK.UpdateSubsPurchases("vip_month", "token", "order-6");
        assertEquals("order-6", lastUnity("PurchaseError").getString("partnersOrderId"));
        HashMap<String, String> extra = new HashMap<>();
        extra.put("roleId", "r1");
        SparkSDK.GetSubsPurchases(extra);
        // Querying subscriptions while unpaid must not produce any PurchaseComplete.
        assertTrue(unity("PurchaseComplete").isEmpty());
    }

    @Test
    public void productInfoListsOnlyKnownProducts() throws Exception {
        // The ids come as one comma-separated string; "unknown" has no product, so only gems60 is
        // expected in the list, with its price.
        SparkSDK.GetInfoWithProductids("gems60,unknown");
        JSONArray info = new JSONArray(lastUnity("Product").getString("info"));
        assertEquals(1, info.length());
        assertEquals("gems60", info.getJSONObject(0).getString("productId"));
        assertEquals("$0.99", info.getJSONObject(0).getString("price"));
    }

    @Test
    public void serverAndRoleReachThePlatform() throws Exception {
        SparkSDK.InitServer("7");
        assertEquals("7", lastUnity("InitServer").getString("serverId"));
        SparkSDK.GetServerList();
        assertEquals("Moments 1", new JSONArray(lastUnity("GetServerList").getString("serverList"))
                .getJSONObject(0).getString("serverName"));
        HashMap<String, String> extra = new HashMap<>();
        extra.put("roleId", "override");
        // The extra map's roleId is expected to override the positional "r1", and the role is
        // expected to be logged against the server set by InitServer just above.
        SparkSDK.SubmitRoleInfo("create", "r1", "Ann", "3", 1000L, extra);
        assertTrue(logged("BeldelinProxy", "role on server 7"));
        assertTrue(logged("BeldelinProxy", "roleId=override"));
    }

    @Test
    public void exitUsesTheGameDialogWithDefaultsAndOkFinishes() {
        // Empty strings are expected to select the built-in title, message and cancel text checked
        // below; pressing cancel must leave the activity running.
        SparkSDK.Exit("", "", "", "", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        assertEquals("确定退出游戏？", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(game.isFinishing());

        // Given texts replace the defaults; pressing the positive button finishes the activity,
        // which may be posted, so the test waits for it.
        SparkSDK.Exit("Leave?", "Sure?", "Yes", "No", false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("finish", game::isFinishing);
    }

    @Test
    public void exitWithTheCustomUiAsksTheGame() {
        // With the custom UI flag, the game is asked through OnApplicationExit and no alert dialog
        // is shown.
        SparkSDK.Exit("", "", "", "", true);
        lastUnity("OnApplicationExit");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webViewUserCentreAndHelpReportWhenClosed() throws Exception {
        // Dismissing the web view's dialog is expected to report CloseWebView.
        SparkSDK.OpenURL("https://example.com/news");
        ShadowDialog.getLatestDialog().dismiss();
        lastUnity("CloseWebView");

        // On the default "world" location the user centre is available, so ShowUserCenter returns
        // true and shows a dialog.
        assertTrue(SparkSDK.ShowUserCenter());
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre.isShowing());

        // Help opens a dialog of its own, separate from the user centre's; closing it reports
        // OpenHelpSuccess with retcode 0.
        SparkSDK.OpenHelp("app1", "en", "r1", "Ann", "3");
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help != centre && help.isShowing());
        help.dismiss();
        assertEquals(0, lastUnity("OpenHelpSuccess").getInt("retcode"));
    }

    @Test
    public void userCentreFollowsChannelLocationAndToggle() {
        assertTrue(SparkSDK.HasUserCenter());
        // Setting location "cn" turns the user centre off, so ShowUserCenter returns false and
        // opens no dialog, leaving the latest dialog unchanged.
        SparkSDK.SetSDKLocation("cn");
        assertEquals("cn", SparkSDK.GetSDKLocation());
        assertFalse(SparkSDK.HasUserCenter());
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(SparkSDK.ShowUserCenter());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // "TRUE" in upper case turns the user centre back on, so the setting's case does not
        // matter.
        setMetaData("Beldelin.useUserCenter", "TRUE");
        assertTrue(SparkSDK.HasUserCenter());
        setMetaData("Beldelin.useUserCenter", "false");
        // With the toggle "false", the "beldelin" channel alone still enables the user centre.
        setMetaData("Beldelin.channel", "beldelin");
        assertTrue(SparkSDK.HasUserCenter());
    }

    @Test
    public void shareAndOtherAppsStartTheirIntents() throws Exception {
        // Share is expected to start a chooser wrapping ACTION_SEND with the given text, and to
        // report completed as "1".
        SparkSDK.Share("/sdcard/shot.png", "My story", "Look!");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1", lastUnity("Share").getString("completed"));

        game.ShareText("Subject", "Read this");
        send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));

        SparkSDK.OpenSetting();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());

        // With no activity that resolves the store's URL, nothing is started and a toast is shown
        // instead.
        SparkSDK.OpenStore();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("Your phone does not have browser installed", ShadowToast.getTextOfLatestToast());

        // Registers a resolver for this exact web URL, so the fallback in OpenApp has an activity
        // to start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "a.browser.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, browser);
        // The package is not installed, so OpenApp is expected to open the web URL instead of the
        // app link.
        new SparkSDK().OpenApp("not.installed", "app://deep", "https://example.com/app");
        assertEquals(Uri.parse("https://example.com/app"), shadowOf(game).getNextStartedActivity().getData());

        assertTrue(game.IsAppInstalled(game.getPackageName()));
        assertFalse(game.IsAppInstalled("not.installed"));
    }

    @Test
    public void deviceValuesAndSettings() {
        assertFalse(SparkSDK.GetOpenUUID().isEmpty());
        TelephonyManager telephony = game.getSystemService(TelephonyManager.class);
        // With the SIM absent, both the type and the presence flag are expected to be 0.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, SparkSDK.GetSimCardType());
        assertEquals(0, SparkSDK.HasSimCard());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // A ready SIM with this operator is expected to give type 2 and presence 1.
        shadowOf(telephony).setSimOperator("46001");
        assertEquals(2, SparkSDK.GetSimCardType());
        assertEquals(1, SparkSDK.HasSimCard());

        assertTrue(game.IsNotificationEnabled());
        // Turning remote messages off is expected to clear MessagingService's static receiverMsg
        // flag.
        SparkSDK.SetRemoteMessageEnabled(false);
        assertFalse((Boolean) ReflectionHelpers.getStaticField(
                com.beldelin.platform.android.google.MessagingService.class, "receiverMsg"));

        // The expected values match the Robolectric default locale.
        assertEquals("US", SparkSDK.GetSystemLocation());
        assertEquals("en", SparkSDK.GetSystemLang());
        SparkSDK.SetSDKLang("tw");
        assertEquals("tw", SparkSDK.GetSDKLang());
    }

    @Test
    public void sdkLocationChangesOnlyOnWorldBuilds() {
        // On a world build the location can be changed; once the location meta-data reads "cn",
        // the call to SetSDKLocation("kr") is ignored and "jp" remains.
        SparkSDK.SetSDKLocation("jp");
        assertEquals("jp", SparkSDK.GetSDKLocation());
        setMetaData("Beldelin.location", "cn");
        SparkSDK.SetSDKLocation("kr");
        assertEquals("jp", SparkSDK.GetSDKLocation());
    }
}
