/*
 * Receives Firebase pushes, decides whether and when to show them, and schedules them as local
 * notifications through SparkPush. onMessageReceived maps the first object of the custom_params
 * JSON array onto a SparkPushBean. It moves the delivery time out of a daily do-not-disturb
 * window, reports arrival, and schedules the notification only when the push is forced or the app
 * is not in the foreground. A static slot, filled by SparkLocalNotificationReceiver, holds the
 * last posted notification. A screen receiver registered in onCreate posts it again once when the
 * user unlocks. New tokens are handed to SparkTools for registration.
 */
package com.beldelin.spark;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldelin.platform.android.BeldelinNoticeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Id and notification waiting to be posted again on the next unlock; an id of zero means
     * nothing is waiting.
     */
    static private int notificationId = 0;
    static private Notification notification = null;
    /**
     * Called after a notification is posted; a later call overwrites an earlier one, so only the
     * most recent is kept.
     */
    public static void ReceiveNotification(Notification notify, int notifyId){
        notificationId = notifyId;
        notification = notify;
    }

    private static final String TAG = "SparkPush";
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.v(TAG, "firebase token:"+s);
        SparkTools.RegisterFirebaseToken(this, s);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "MessagingService.onCreate :"+getPackageName());
        // Screen on and off are received and logged but ignored; only the unlock event acts on the
        // stored notification.
        mScreenStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v(TAG, "mScreenStatusReceiver.onReceive :"+action);
                if (Intent.ACTION_SCREEN_ON.equals(action)) {//开屏
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {//锁屏
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {//解锁
                    if( MessagingService.notification != null && MessagingService.notificationId>0 ){
                        // Posting again with the same id replaces the notification rather than
                        // adding a second one, and clearing the slot afterwards limits this to one
                        // repost per stored notification.
                        NotificationManagerCompat.from(context).notify(MessagingService.notificationId, MessagingService.notification);
                        MessagingService.notification = null;
                        MessagingService.notificationId = 0;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered at runtime for the service's lifetime; onDestroy unregisters it with the same
        // field, so onCreate must have run first.
        registerReceiver(mScreenStatusReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenStatusReceiver);
        mScreenStatusReceiver = null;
    }

    private BroadcastReceiver mScreenStatusReceiver;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String pushText = data.get("text");
        String custom_params = data.get("custom_params");
        Log.v(TAG,"pushText: "+pushText+"\ncustom_params:"+custom_params);
        // Only the first element of the custom_params array is used. The arrival object is removed
        // before Gson mapping, so it never binds to the bean and is kept whole to be passed on as
        // JSON text.
        JsonObject custom_options = new JsonParser().parse(custom_params).getAsJsonArray().get(0).getAsJsonObject();
        JsonElement arrivalJson = custom_options.remove("arrival");
        SparkPushBean pushBean = new Gson().fromJson(custom_options, SparkPushBean.class);
        final Date now = new Date();
        Date disturbStart = null, disturbEnd  = null;
        try {
            String disturb = pushBean.getDisturb();
            if(!SparkTools.IsNullOrEmpty(disturb)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                String nowStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
                // The disturb value is two HH:mm times joined by "-", both anchored to today.
                // Example: "22:00-08:00" gives a start of today 22:00 and an end of today 08:00;
                // the end is earlier, so it moves forward one day to tomorrow 08:00.
                String[] timeArr = disturb.split("-");
                disturbStart = format.parse(nowStr +" "+timeArr[0]);
                disturbEnd = format.parse(nowStr +" "+timeArr[1]);
                if( disturbEnd.before(disturbStart) ) disturbEnd.setTime(disturbEnd.getTime()+24*3600*1000);
            }
            String dateTime = pushBean.getDateTime();
            if(!SparkTools.IsNullOrEmpty(dateTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String nowStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
                // An HH:mm:ss dateTime replaces now with today at that clock time, so scheduling
                // targets that time rather than the arrival time.
                now.setTime(format.parse(nowStr + " " + dateTime).getTime());
            }
        }catch (Exception e){
            // A parse failure keeps whatever was already set; if either disturb bound is still
            // null, no shift happens.
            e.printStackTrace();
        }
        Date exeTime = now;
        // A window past midnight that began yesterday holds now when its end lies more than a day
        // ahead, e.g. 01:00 in 22:00-08:00: both bounds move back one day.
        if(disturbStart != null && disturbEnd != null && disturbEnd.getTime() - now.getTime() > 24*3600*1000) {
            disturbStart.setTime(disturbStart.getTime()-24*3600*1000);
            disturbEnd.setTime(disturbEnd.getTime()-24*3600*1000);
        }
        // Example: with now at 23:30 and the window running from 22:00 to tomorrow 08:00, exeTime
        // becomes tomorrow 08:00.
        if(disturbStart != null && disturbEnd != null && now.after(disturbStart) && now.before(disturbEnd) )
            exeTime = disturbEnd;

        // The delay is measured against the real current time, so a dateTime already past clamps
        // to 0 and the notification is scheduled at once.
        long delay = exeTime.getTime() - System.currentTimeMillis();
        if (delay<=0) delay = 0;
        //统计用户到达
        String momentsAction = pushBean.getMomentsAction();
        String arrivalTaskId = data.get("app_private_taskid");
        if(!SparkTools.IsNullOrEmpty(arrivalTaskId)){
            // The task id is appended to the moments action after "|" and also reported as an
            // arrival event.
            momentsAction = momentsAction + "|" + arrivalTaskId;
            BeldelinNoticeUtil.track(this, "arrived", arrivalTaskId);
        }

        if (pushBean.getIsForce() == 1 || !SparkTools.IsForeground(this, SparkTools.GetMainActivityName(this))) {
            // The push text fills the notification body only when the bean carries no content of
            // its own.
            if(SparkTools.IsNullOrEmpty(pushBean.getNotifyArg().getContent())) {
                pushBean.getNotifyArg().setContent(pushText);
            }
            int sendId = arrivalJson.getAsJsonObject().getAsJsonPrimitive("msgId").getAsInt();
            // A hide parameter of 0 uses the arrival msgId as the notification id; any other value
            // is used as the id instead.
            if(pushBean.getHideParam() == 0){
                pushBean.getNotifyArg().setNotificationId(sendId);
            }
            else{
                pushBean.getNotifyArg().setNotificationId(pushBean.getHideParam());
            }
            // The delay is passed in whole seconds, truncated by the integer division.
            SparkPush.AddLocalNotification(this, sendId, pushText, Math.abs(delay/1000), 0, momentsAction, pushBean.getNotifyArg(), arrivalJson.toString());
        }
    }
}
