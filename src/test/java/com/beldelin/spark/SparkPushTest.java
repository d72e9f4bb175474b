/*
 * Tests local and push notifications. SparkPush schedules alarms whose saved intents carry
 * content, action, notifyArg and arrival extras, and fire hands such an intent to
 * SparkLocalNotificationReceiver as the alarm would. The receiver then posts a notification built
 * from notifyArg, sends a badge broadcast and an arrival POST. MessagingService turns push data
 * into such alarms: it skips them while the game is in front unless forced, and shifts them by
 * dateTime and do-not-disturb windows. Alarms are found by the pendIntentId extra, and
 * notifications by the notificationId in notifyArg.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.beldelin.platform.android.BeldelinProxy;
import com.gg.lovestory.moments.GameTestBase;
import com.gg.lovestory.simstory.GameActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class SparkPushTest extends GameTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf(game.getSystemService(AlarmManager.class));
    }

    private NotificationManager notifications() {
        return game.getSystemService(NotificationManager.class);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches an alarm by the pendIntentId extra of its saved intent, with -1 when the
            // extra is absent; returns null if none matches.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("pendIntentId", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Fires the scheduled alarm as Android would: its intent reaches the receiver.
     */
    private void fire(int id) {
        // Needs a scheduled alarm with that id, whose saved intent is passed to the receiver
        // unchanged.
        new SparkLocalNotificationReceiver().onReceive(game.getApplicationContext(),
                shadowOf(alarm(id).operation).getSavedIntent());
    }

    private Notification posted(int notificationId) {
        // Posting can finish later, for example when an image must load, so this polls until the
        // id appears.
        waitFor("notification " + notificationId, () -> shadowOf(notifications()).getNotification(notificationId) != null);
        return shadowOf(notifications()).getNotification(notificationId);
    }

    @Test
    public void localNotificationsScheduleOneShotAndRepeatingAlarms() {
        // Taken before scheduling; trigger times are compared with 2000 ms of slack.
        long now = System.currentTimeMillis();
        // The delay and interval are in seconds: 60 gives now + 60000 ms, and 3600 gives an
        // interval of 3600000 ms; the calls use the overloads with 4, 7, 5 and 6 arguments.
        SparkPush.AddLocalNotification(5, "one shot", 60, 0);
        SparkPush.AddLocalNotification(6, "repeating", 10, 3600, "daily|t1", "{\"title\":\"T\"}", "rec");
        SparkPush.AddLocalNotification(7, "with action", 10, 0, "act");
        SparkPush.AddLocalNotification(8, "with arg", 10, 0, "act", "{}");

        ShadowAlarmManager.ScheduledAlarm once = alarm(5);
        assertEquals(AlarmManager.RTC_WAKEUP, once.type);
        assertEquals(now + 60000, once.triggerAtTime, 2000);
        // A window length of zero: the one-shot alarm is exact.
        assertEquals(0, once.getWindowLengthMs() > 0 ? 1 : 0);
        Intent extras = shadowOf(once.operation).getSavedIntent();
        assertEquals("one shot", extras.getStringExtra("content"));
        // Without a notifyArg argument the extra is an empty string.
        assertEquals("", extras.getStringExtra("notifyArg"));

        ShadowAlarmManager.ScheduledAlarm repeating = alarm(6);
        assertEquals(3600000, repeating.getIntervalMs());
        extras = shadowOf(repeating.operation).getSavedIntent();
        assertEquals("daily|t1", extras.getStringExtra("action"));
        assertEquals("{\"title\":\"T\"}", extras.getStringExtra("notifyArg"));
        assertEquals("rec", extras.getStringExtra("arrival"));
        assertEquals("{}", shadowOf(alarm(8).operation).getSavedIntent().getStringExtra("notifyArg"));

        // Removing id 99, never scheduled, changes nothing; only alarm 5 goes, and 7 stays.
        SparkPush.RemoveLocalNotification(5);
        SparkPush.RemoveLocalNotification(99);
        assertNull(alarm(5));
        assertNotNull(alarm(7));
    }

    @Test
    public void cleanClearsPostedNotifications() {
        Notification note = new Notification();
        notifications().notify(1, note);
        notifications().notify(2, note);
        // Cleaning with an id cancels that notification only; without one, all are cancelled.
        SparkPush.CleanLocalNotification(1);
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNotNull(shadowOf(notifications()).getNotification(2));
        SparkPush.CleanLocalNotification();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void firedAlarmPostsTheNotificationThatOpensTheGameWithItsPayload() throws Exception {
        // The notification id 11 in notifyArg, not alarm id 9, is the id the notification is
        // posted under, and MessagingService's static notificationId records it.
        SparkPush.AddLocalNotification(9, "msg", 1, 0, "chapter3|task2",
                "{\"notificationId\":11,\"title\":\"New chapter\",\"content\":\"Read it now\",\"subText\":\"sub\"}", "arrival-record");
        fire(9);
        Notification note = posted(11);
        assertEquals("New chapter", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(11, (int) ReflectionHelpers.getStaticField(MessagingService.class, "notificationId"));

        // The badge broadcast carries count 1, and the arrival record goes to the server with
        // action push.pushData.
        Intent badge = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        waitFor("arrival POST", () -> server.arrivals().contains("_a=push.pushData&p=arrival-record"));

        // The tap intent is immutable and opens GameActivity; after launch the game reports
        // "chapter3", the action's part before "|".
        assertTrue(shadowOf(note.contentIntent).isImmutable());
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        launch(tap);
        assertEquals("chapter3", game.GetNotificationInfo());
    }

    @Test
    public void eachStyleIsBuiltFromNotifyArg() {
        // bigTextStyle puts the content in the big text.
        SparkPush.AddLocalNotification(20, "", 1, 0, "a", "{\"notificationId\":21,\"content\":\"c\","
                + "\"bigTextStyle\":{\"bigContentTitle\":\"Big\",\"summaryText\":\"S\"}}", "");
        fire(20);
        assertEquals("c", posted(21).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Of seven inbox lines, five are posted.
        SparkPush.AddLocalNotification(22, "", 1, 0, "a", "{\"notificationId\":23,\"content\":\"c\","
                + "\"inBoxStyle\":{\"lines\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]}}", "");
        fire(22);
        assertEquals(5, posted(23).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // Both image styles load from the test server: bigPictureStyle sets the picture, and
        // customStyle sets a content view.
        String image = server.baseUrl() + "images/notice.png";
        SparkPush.AddLocalNotification(24, "", 1, 0, "a", "{\"notificationId\":25,\"content\":\"c\","
                + "\"bigPictureStyle\":{\"url\":\"" + image + "\",\"summaryText\":\"S\"}}", "");
        fire(24);
        assertNotNull(posted(25).extras.get(Notification.EXTRA_PICTURE));

        SparkPush.AddLocalNotification(26, "", 1, 0, "a", "{\"notificationId\":27,\"content\":\"c\","
                + "\"customStyle\":{\"url\":\"" + image + "\",\"iconMargin\":1}}", "");
        fire(26);
        assertNotNull(posted(27).contentView);

        // With an empty notifyArg the count stays at 4, so no fifth notification appears.
        SparkPush.AddLocalNotification(28, "", 1, 0, "a", "", "");
        fire(28);
        assertEquals(4, shadowOf(notifications()).size());
    }

    private RemoteMessage push(String params) {
        // Push data as the service reads it: the text, the parameters wrapped in a JSON array, and
        // the task id t5.
        return new RemoteMessage.Builder("sender@fcm").addData("text", "Push text")
                .addData("custom_params", "[" + params + "]").addData("app_private_taskid", "t5").build();
    }

    /**
     * Today's date at the given time in the default zone, in epoch milliseconds.
     */
    private static long today(String time) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(day + " " + time).getTime();
    }

    @Test
    public void pushIsScheduledUnlessTheGameIsInFront() throws Exception {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // A new token is stored under "token" in the beldelin_notice preferences.
        service.onNewToken("token-1");
        assertEquals("token-1", game.getSharedPreferences("beldelin_notice", Context.MODE_PRIVATE).getString("token", null));

        // msgId 321 becomes the alarm id and the notificationId, the action is moments_action +
        // "|" + task id, and the push text becomes the content; the task id is stored as
        // "arrived".
        service.onMessageReceived(push("{\"moments_action\":\"moments\",\"notifyArg\":{\"title\":\"T\"},\"arrival\":{\"msgId\":321}}"));
        Intent scheduled = shadowOf(alarm(321).operation).getSavedIntent();
        assertEquals("moments|t5", scheduled.getStringExtra("action"));
        assertEquals("{\"msgId\":321}", scheduled.getStringExtra("arrival"));
        assertTrue(scheduled.getStringExtra("notifyArg").contains("\"content\":\"Push text\""));
        assertTrue(scheduled.getStringExtra("notifyArg").contains("\"notificationId\":321"));
        assertEquals("t5", game.getSharedPreferences("beldelin_notice", Context.MODE_PRIVATE).getString("arrived", null));

        // Makes GameActivity the top task, so a push without isForce is not scheduled.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(game, GameActivity.class);
        shadowOf(game.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
        service.onMessageReceived(push("{\"moments_action\":\"m\",\"hideParam\":77,\"notifyArg\":{},\"arrival\":{\"msgId\":322}}"));
        assertNull(alarm(322));
        // isForce 1 schedules it anyway, and the notificationId is taken from hideParam 77.
        service.onMessageReceived(push("{\"moments_action\":\"m\",\"isForce\":1,\"hideParam\":77,\"notifyArg\":{},\"arrival\":{\"msgId\":323}}"));
        assertTrue(shadowOf(alarm(323).operation).getSavedIntent().getStringExtra("notifyArg").contains("\"notificationId\":77"));
    }

    @Test
    public void doNotDisturbAndDateTimeShiftTheDelivery() throws Exception {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // dateTime 12:00 falls inside the 11:00-13:00 window, so delivery moves to 13:00 today, or
        // to now if that time has passed.
        service.onMessageReceived(push("{\"moments_action\":\"m\",\"dateTime\":\"12:00:00\",\"disturb\":\"11:00-13:00\","
                + "\"notifyArg\":{},\"arrival\":{\"msgId\":401}}"));
        assertEquals(Math.max(System.currentTimeMillis(), today("13:00:00")), alarm(401).triggerAtTime, 2000);

        // Without a window, dateTime alone sets the time: 20:30 today, or now once passed.
        service.onMessageReceived(push("{\"moments_action\":\"m\",\"dateTime\":\"20:30:00\",\"notifyArg\":{},\"arrival\":{\"msgId\":402}}"));
        assertEquals(Math.max(System.currentTimeMillis(), today("20:30:00")), alarm(402).triggerAtTime, 2000);

        // A zone where it is now 01:30, inside the night window 23:00-08:00 that began yesterday.
        TimeZone zone = TimeZone.getDefault();
        // Offset that makes local time 01:30: at 10:00 UTC, 01:30 minus 10:00 is -8:30, which the
        // floorMod gives as 15:30; that is 12 hours or more, so 24 hours come off, back to -8:30.
        long offset = Math.floorMod(90 * 60000L - System.currentTimeMillis() % 86400000L, 86400000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 43200000L ? offset - 86400000L : offset), "night"));
        try {
            long now = System.currentTimeMillis();
            service.onMessageReceived(push("{\"moments_action\":\"m\",\"disturb\":\"23:00-08:00\",\"notifyArg\":{},\"arrival\":{\"msgId\":403}}"));
            // From 01:30 to the window's end at 08:00 is 6.5 hours, 390 minutes.
            assertEquals(now + 390 * 60000L, alarm(403).triggerAtTime, 2000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lastNotificationIsPostedAgainOnceOnUnlock() {
        // The service is created first; the unlock broadcasts below are sent with it in place.
        Robolectric.buildService(MessagingService.class).create();
        SparkPush.AddLocalNotification(30, "", 1, 0, "a", "{\"notificationId\":31,\"content\":\"c\"}", "");
        fire(30);
        posted(31);
        notifications().cancelAll();
        // The first unlock posts notification 31 again after it was cancelled.
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        posted(31);
        notifications().cancelAll();
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // After the second unlock and an always-true wait, 31 must still be absent: it is posted
        // again only once.
        waitFor("idle", () -> true);
        assertNull(shadowOf(notifications()).getNotification(31));
    }
}
