/*
 * Schedules local notifications with AlarmManager and later builds the Notification that is shown
 * when the alarm fires. The AddLocalNotification overloads all funnel into one private scheduler,
 * which packs the message, action and a JSON notifyArg into the extras of an intent aimed at
 * SparkLocalNotificationReceiver. BuildNotificationAsync parses that JSON back into a
 * SparkPushBean.NotifyArgBean and picks one notification style. It hands the finished Notification
 * to a NotificationBuilderListener, either straight away or after a NetworkBitmap download. The
 * static context set by Init is shared by every overload that takes no Context, so Init must run
 * first.
 */
package com.beldelin.spark;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.gg.lovestory.moments.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public final class SparkPush {

    /**
     * Null until Init runs. The overloads without a Context parameter, CleanLocalNotification and
     * RemoveLocalNotification all call getSystemService on it, so calling them before Init throws
     * a NullPointerException.
     */
    private static Context mActivity;
    private static final String TAG = "SparkPush";

    public static void Init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Core scheduler behind every public overload: the payload travels as intent extras, and the
     * receiver reads them back under these keys when the RTC_WAKEUP alarm fires.
     */
    private static void AddLocalNotification(Context context, int id, String message, long triggerSeconds,
                                             long intervalSeconds, String action, String notificationArg, String arrival) {
        // 初始化Alarm管理器
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 初始化意图和Pending意图
        Intent intent = new Intent(context, SparkLocalNotificationReceiver.class);
        intent.putExtra("pendIntentId", id);
        intent.putExtra("content", message);
        intent.putExtra("action", action);
        intent.putExtra("notifyArg", notificationArg);
        intent.putExtra("arrival", arrival);
        // The id is used both as an extra and as the PendingIntent request code, so each id gets
        // its own PendingIntent. Scheduling the same id again updates the extras through
        // FLAG_UPDATE_CURRENT, and AlarmManager replaces the earlier alarm for that same
        // PendingIntent. FLAG_IMMUTABLE states the mutability that Android 12 requires.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 设置时间
        long triggerAtTime = System.currentTimeMillis() + triggerSeconds * 1000;
        // 重复推送
        if (intervalSeconds > 0) {
            // The trigger is wall-clock time plus triggerSeconds converted to milliseconds, so 90
            // gives now + 90000 ms. An interval above zero takes the repeating path; zero or a
            // negative interval schedules a single alarm.
            // setRepeating fires at triggerAtTime and then every intervalSeconds * 1000 ms, e.g.
            // 3600 becomes 3600000; from API 19 it is inexact, but it still repeats.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, intervalSeconds * 1000, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From API 19, plain set may be batched and delayed, so setExact is used to keep
                // the one-shot time.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            }
        }
    }

    /**
     * The bean is serialized to JSON with Gson because an intent extra carries it as a string;
     * BuildNotificationAsync parses it back into the same class.
     */
    public static void AddLocalNotification(Context context, final int id, final String message, final long triggerSeconds,
                                            final long intervalSeconds, final String action, SparkPushBean.NotifyArgBean notify, String arrival) {
        Gson gson = new GsonBuilder().create();
        String jsonText = gson.toJson(notify);
        AddLocalNotification(context, id, message, triggerSeconds, intervalSeconds, action, jsonText, arrival);
    }

    /**
     * The shorthand overloads use the Init context and pass empty strings for omitted arguments.
     * An empty notifyArg makes BuildNotificationAsync return without building anything.
     */
    public static void AddLocalNotification(int id, String message, long triggerSeconds, long intervalSeconds) {
        AddLocalNotification(mActivity, id, message, triggerSeconds, intervalSeconds, "", "", "");
    }

    public static void AddLocalNotification(int id, String message, long triggerSeconds, long intervalSeconds,
                                            String action) {
        AddLocalNotification(mActivity, id, message, triggerSeconds, intervalSeconds, action, "", "");
    }

    public static void AddLocalNotification(int id, String message, long triggerSeconds, long intervalSeconds,
                                            String action, String notificationArg) {
        AddLocalNotification(mActivity, id, message, triggerSeconds, intervalSeconds, action, notificationArg, "");
    }

    public static void AddLocalNotification(int id, String message, long triggerSeconds, long intervalSeconds,
                                            String action, String notificationArg, String arrival) {
        AddLocalNotification(mActivity, id, message, triggerSeconds, intervalSeconds, action, notificationArg, arrival);
    }

    /**
     * Removes a notification already on screen under this id; any alarm still scheduled stays in
     * place (RemoveLocalNotification cancels that).
     */
    public static void CleanLocalNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(id);
    }

    /**
     * Clears every notification this app has posted; scheduled alarms are left untouched.
     */
    public static void CleanLocalNotification() {
        NotificationManager notificationManager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Rebuilds the intent without extras. PendingIntent matching ignores extras, so the same
     * receiver plus request code id finds the one AddLocalNotification registered. FLAG_NO_CREATE
     * returns null when no such PendingIntent exists, which makes an unknown id a no-op; the
     * mutability flag is part of the match, so it is the one AddLocalNotification gives.
     */
    public static void RemoveLocalNotification(int id) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, SparkLocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, id, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Base builder shared by every style branch: channel, icon, accent colour, auto-cancel, sound
     * and vibration, and the tap intent supplied by the caller.
     */
    private static NotificationCompat.Builder GetNotificationBuilder(Context context, String title, String content,
                                                                     PendingIntent pendingIntent) {


        // Channels are required from Android O. Creating a channel that already exists does not
        // reset its importance or the user's settings, so running this on every build is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel mChannel = new NotificationChannel("lovestory_id", "lovestory_name", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "lovestory_id");
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.logo_notice_01)
                .setContentText(content)
                .setColor(Color.parseColor("#c0325c"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setChannelId("lovestory_id")
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(10)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // The title is set only when non-empty; otherwise the builder has no content title.
        if (!SparkTools.IsNullOrEmpty(title)) {
            builder.setContentTitle(title);
        }
        return builder;
    }

    /**
     * Receives the finished notification and the notificationId read from the JSON, which is not
     * the alarm id used for scheduling.
     */
    public interface NotificationBuilderListener {
        void OnBuilder(Notification notification, int notificationId);
    }


    /**
     * Style precedence is bigPicture, then custom, then bigText, then inbox, then plain; only the
     * first non-null one is applied. For the two image styles, func runs from the NetworkBitmap
     * completion callback; otherwise it runs before this method returns. A null or empty
     * notifyArg, or an exception while parsing or building, means func is never called.
     */
    static void BuildNotificationAsync(Context context, PendingIntent pendingIntent, String notifyArg,
                                       NotificationBuilderListener func) {
        if (SparkTools.IsNullOrEmpty(notifyArg)) {
            return;
        }
        try {
            // 1. 创建gson实例
            Gson gson = new GsonBuilder().create();
            final SparkPushBean.NotifyArgBean notifyArgBean = gson.fromJson(notifyArg, SparkPushBean.NotifyArgBean.class);
            final NotificationCompat.Builder builder = GetNotificationBuilder(context,
                    notifyArgBean.getTitle(),
                    notifyArgBean.getContent(), pendingIntent);

            String subText = notifyArgBean.getSubText();
            if (!SparkTools.IsNullOrEmpty(subText)) {
                builder.setSubText(subText);
            }
            // A missing "ongoing" key leaves the primitive default false, so the notification
            // stays dismissible.
            builder.setOngoing(notifyArgBean.isOngoing());
            // fullScreen only sets the ticker to the app display name and raises the priority; no
            // full-screen intent is attached.
            if (notifyArgBean.isFullScreen()) {
                builder.setTicker(SparkTools.GetDisplayName(context)).setPriority(4);

            }
            final SparkPushBean.NotifyArgBean.BigTextStyleBean bigTextStyle = notifyArgBean.getBigTextStyle();
            final SparkPushBean.NotifyArgBean.InBoxStyleBean inBoxStyle = notifyArgBean.getInBoxStyle();
            final SparkPushBean.NotifyArgBean.BigPictureStyleBean pictureStyle = notifyArgBean.getBigPictureStyle();
            final SparkPushBean.NotifyArgBean.CustomStyleBean customStyle = notifyArgBean.getCustomStyle();
            // The image is fetched first, and the style is applied and the notification built only
            // once the bitmap arrives.
            if (pictureStyle != null) {
                // 2. 创建bitmap获取监听
                NetworkBitmap networkBitmap = new NetworkBitmap(new NetworkBitmap.NetworkBitmapListener() {
                    @Override
                    public void onPostComplete(Bitmap bitmap) {
                        // 对bitmap进行业务处理
                        String bigContentTitle = pictureStyle.getBigContentTitle();
                        String summaryText = pictureStyle.getSummaryText();
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        if (!SparkTools.IsNullOrEmpty(bigContentTitle)) {
                            bigPictureStyle.setBigContentTitle(bigContentTitle);
                        }
                        if (!SparkTools.IsNullOrEmpty(summaryText)) {
                            bigPictureStyle.setSummaryText(summaryText);
                        }
                        // Whatever bitmap NetworkBitmap delivers is passed through unchanged.
                        bigPictureStyle.bigPicture(bitmap);
                        builder.setStyle(bigPictureStyle);
                        if (func != null) {
                            func.OnBuilder(builder.build(), notifyArgBean.getNotificationId());
                        }
                    }
                });
                // 3. 开始进行bitmap的获取操作
                networkBitmap.start(pictureStyle.getUrl());
            } else if (customStyle != null) {
                NetworkBitmap networkBitmap = new NetworkBitmap(new NetworkBitmap.NetworkBitmapListener() {
                    @Override
                    public void onPostComplete(Bitmap bitmap) {
                        // iconMargin selects the layout. A value of zero or less shows the bitmap
                        // as the large icon on the standard layout. A value of 1 shows it on the
                        // left and 2 on the right of the custom layout. Any other positive value,
                        // for example 3, uses the custom layout with both images hidden.
                        if (customStyle.getIconMargin() <= 0) {
                            builder.setLargeIcon(bitmap);
                        } else {
                            RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
                            customView.setImageViewResource(R.id.custom_push_smallIcon, R.mipmap.logo_notice_01);
                            customView.setTextViewText(R.id.custom_push_appName, SparkTools.GetDisplayName(context));
                            // The title row shows the app display name, not the title from
                            // notifyArg.
                            customView.setTextViewText(R.id.custom_push_title, SparkTools.GetDisplayName(context));
                            customView.setTextViewText(R.id.custom_push_content, notifyArgBean.getContent());
                            // Both images are hidden first, so at most the chosen side becomes
                            // visible.
                            customView.setInt(R.id.custom_push_left_image, "setVisibility", View.GONE);
                            customView.setInt(R.id.custom_push_right_image, "setVisibility", View.GONE);
                            if (customStyle.getIconMargin() == 1) {
                                customView.setImageViewBitmap(R.id.custom_push_left_image, bitmap);
                                customView.setInt(R.id.custom_push_left_image, "setVisibility", View.VISIBLE);
                            } else if (customStyle.getIconMargin() == 2) {
                                customView.setImageViewBitmap(R.id.custom_push_right_image, bitmap);
                                customView.setInt(R.id.custom_push_right_image, "setVisibility", View.VISIBLE);
                            }
                            // The custom RemoteViews replaces the standard collapsed layout.
                            builder.setContent(customView);
                        }


                        if (func != null) {
                            func.OnBuilder(builder.build(), notifyArgBean.getNotificationId());
                        }
                    }
                });
                // 3. 开始进行bitmap的获取操作
                networkBitmap.start(customStyle.getUrl());

            } else {
                if (bigTextStyle != null) {
                    NotificationCompat.BigTextStyle notifyStyle = new NotificationCompat.BigTextStyle();
                    String bigContentTitle = bigTextStyle.getBigContentTitle();
                    String summaryText = bigTextStyle.getSummaryText();
                    if (!SparkTools.IsNullOrEmpty(bigContentTitle)) {
                        notifyStyle.setBigContentTitle(bigContentTitle);
                    }
                    String bigText = bigTextStyle.getBigText();
                    if (!SparkTools.IsNullOrEmpty(summaryText)) {
                        notifyStyle.setSummaryText(summaryText);
                    }
                    // With no bigText, the expanded view repeats the collapsed content text.
                    if (SparkTools.IsNullOrEmpty(bigText)) {
                        bigText = notifyArgBean.getContent();
                    }
                    notifyStyle.bigText(bigText);
                    builder.setStyle(notifyStyle);
                } else if (inBoxStyle != null) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    String bigContentTitle = inBoxStyle.getBigContentTitle();
                    String summaryText = inBoxStyle.getSummaryText();
                    if (!SparkTools.IsNullOrEmpty(bigContentTitle)) {
                        inboxStyle.setBigContentTitle(bigContentTitle);
                    }
                    if (!SparkTools.IsNullOrEmpty(summaryText)) {
                        inboxStyle.setSummaryText(summaryText);
                    }
                    // A null lines list throws here; the exception is caught below, so func is not
                    // called. With seven lines, indices 0 to 4 are added and the loop breaks at i
                    // = 5.
                    List<String> lineList = inBoxStyle.getLines();
                    // at most five lines are shown
                    for (int i = 0; i < lineList.size(); i++) {
                        if (i < 5) {
                            inboxStyle.addLine(lineList.get(i));
                        } else {
                            break;
                        }
                    }
                    builder.setStyle(inboxStyle);
                }
                // No download is needed on these paths, so the notification is delivered
                // synchronously.
                if (func != null) {
                    func.OnBuilder(builder.build(), notifyArgBean.getNotificationId());
                }
            }
        } catch (Exception ex) {
            // Parse and build failures are logged and swallowed; the caller gets no callback.
            SparkTools.LogHandledException("notification error", ex.toString());
        }
    }


}
