/*
 * Handles the broadcast that carries a scheduled local notification. It builds a launch intent for
 * the main activity and has SparkPush build the notification from the notifyArg string. It then
 * posts the notification and reports arrival. The posted notification is also handed to
 * MessagingService so it can be posted again on unlock. The arrival record from the bundle is
 * POSTed on a separate thread, because onReceive runs on the main thread where network calls are
 * not permitted.
 */
package com.beldelin.spark;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class SparkLocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "SparkPush";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Bundle中保存了NotificationBuilder及notification的信息
        final Bundle bundle = intent.getExtras();
        // Without extras there are no notification details, so nothing is shown.
        if (bundle == null) return;
        // 获取PendingIntent, 执行的下一个启动界面的逻辑都在这个里面
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(context, SparkTools.GetMainActivityName(context));
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        final String action = bundle.getString("action", "");
        if( !SparkTools.IsNullOrEmpty(action)) {
            // The action ("payload|taskid") goes in the "ext" extra that GameActivity reads, and is
            // also set as the intent action. Intents that differ in action yield distinct
            // PendingIntents, so each action keeps its own.
            notificationIntent.putExtra("ext", action);
            notificationIntent.setAction(action);
        }
        // pendIntentId is the request code. FLAG_UPDATE_CURRENT makes an existing matching
        // PendingIntent take this intent's extras instead of keeping old ones; FLAG_IMMUTABLE is
        // the mutability that Android 12 requires to be stated.
        PendingIntent contentIntent = PendingIntent.getActivity(context, bundle.getInt("pendIntentId"), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SparkPush.BuildNotificationAsync(context, contentIntent,
                bundle.getString("notifyArg", ""),
                new SparkPush.NotificationBuilderListener() {
                    @Override
                    public void OnBuilder(Notification notification, int notificationId) {
                        // 发送通知
                        NotificationManagerCompat.from(context).notify(notificationId, notification);
                        MessagingService.ReceiveNotification(notification, notificationId);
                        // The badge count is set to 1 for each notification, not accumulated.
                        SparkTools.SetBadgerNumber(context, notification, 1);
                        //统计到达
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SendLogRecord(bundle.getString("arrival",""));
                            }
                        }).start();
                    }
                });
    }

    void SendLogRecord( String logRecord){
        Log.v(TAG, "到达统计:"+logRecord);
        // A missing or empty arrival record sends no request.
        if (SparkTools.IsNullOrEmpty(logRecord)) return;

        HttpURLConnection conn = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try{
            URL url = new URL(System.getProperty("spark.stats.url", "http://stats.example/"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.connect();
            writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), Charset.forName("UTF-8")));
            // The body is a fixed prefix followed by the arrival record appended as is.
            writer.write("_a=push.pushData&p="+logRecord);
            writer.flush();

            int responseCode = conn.getResponseCode();
            Log.v(TAG, "请求状态码:"+responseCode);
            // The response is read only on 200, and only to be logged, with line separators
            // restored between lines.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                // 处理服务器的响应结果
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    result.append(System.getProperty("line.separator"));
                }
                Log.i(TAG, "请求结果:\n"+result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                // Each resource is closed only if it was opened; close errors are logged only.
                if(writer != null) writer.close();
                if(reader != null) reader.close();
                if(conn != null) conn.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
