/*
 * Handles push messages delivered through the Pusher FCM MessagingService. It shows a notification
 * for the "mema_reminder" and "mema_notify" actions, and appends one event record to
 * svys/dta/ntf.log for every message received. showNotification attaches a tap intent that opens
 * Main and a delete intent that sends the "NTF_REMOTE_DISMISS" broadcast. It registers
 * ntfRemoteDismissReceiver to catch that broadcast; the receiver logs the dismissal and then
 * unregisters itself. onDestroy unregisters it again in case no dismissal arrived. env is created
 * in onCreate and replaced on each message, and both showNotification and the receiver use it.
 */
package com.lorrenia.mema;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pusher.pushnotifications.fcm.MessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends MessagingService {
    Env env;

    @Override public void onCreate() {
        super.onCreate();
        env = new Env(this);
    }

    @Override public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That happens when no notification was shown or a dismissal already
            // unregistered it, so the exception is ignored here.
            unregisterReceiver(ntfRemoteDismissReceiver);
        } catch (IllegalArgumentException ignored) {}
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String ttl, msg, surv_id_str, pub_id, act;
        // Stays -1 when the message has no survey_id, or when its survey_id is not numeric. The
        // log record then shows -1.
        int surv_id = -1;

        ttl = ""; msg = ""; env = new Env(this);
        // The app state is taken when the message arrives and goes into the log record.
        String notify_state = this.foregrounded() ? "foreground" : "background";

        if (remoteMessage.getData().size() > 0) {
            act = remoteMessage.getData().get("act");
            surv_id_str = remoteMessage.getData().get("survey_id");
            String pusher = remoteMessage.getData().get("pusher");
            msg = remoteMessage.getData().get("message");
            ttl = remoteMessage.getData().get("title");
            pub_id = "";

            // The pusher value is parsed as JSON for its publishId. If it is missing or malformed,
            // pub_id stays "".
            if (pusher != null) {
                try {
                    JSONObject json = new JSONObject(pusher);
                    pub_id = json.getString("publishId");
                } catch (JSONException ignored) {}
            }

            // Reminders are shown only when the app is neither foreground nor visible.
            // "mema_notify" is always shown. Any other act shows nothing but is still logged
            // below.
            if (act != null && act.equals("mema_reminder") && !this.foregrounded())
                this.showNotification(pub_id, ttl, msg, -1);
            else if (act != null && act.equals("mema_notify")) {
                if (surv_id_str != null) {
                    try { surv_id = Integer.parseInt(surv_id_str); } catch (NumberFormatException ignored) {}
                }

                this.showNotification(pub_id, ttl, msg, surv_id);
            }
        } else
            pub_id = "";

        // Exactly one record is appended, either "receive" or "NOTreceive", depending on whether
        // notifications are enabled for the app. Fields are joined by "~" and the record ends with
        // "|": survey id, publish id, Dte.ts(), "remote", event, message, title, app state. For
        // example: "5~abc~<ts>~remote~receive~Hi~Title~background|". If the data map is non-empty
        // but lacks "message" or "title", the field is written as the text "null".
        boolean enabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();

        if (enabled) {
            env.log("Pusher onMessageReceived NTF ENABLED");
            String log_str = surv_id + "~" + pub_id + "~" + Dte.ts() + "~remote~receive~" + msg + "~" + ttl + "~" + notify_state + "|";
            env.filMgr().write("svys/dta/ntf.log", log_str, true);
        } else {
            env.log("Pusher onMessageReceived NTF DISABLED");
            String log_str = surv_id + "~" + pub_id + "~" + Dte.ts() + "~remote~NOTreceive~" + msg + "~" + ttl + "~" + notify_state + "|";
            env.filMgr().write("svys/dta/ntf.log", log_str, true);
        }
    }

    /**
     * Fills in this process's info with getMyMemoryState. The app counts as foregrounded at both
     * FOREGROUND and VISIBLE importance.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    /**
     * Builds a RemoteViews from R.layout.notification holding the title, the message and the app
     * icon.
     */
    private RemoteViews getCustomDesign(String title, String message) {
        Context context = getApplicationContext();
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);

        remoteView.setTextViewText(R.id.title, title);
        remoteView.setTextViewText(R.id.message, message);
        remoteView.setImageViewResource(R.id.icon, R.mipmap.icon);

        return remoteView;
    }

    /**
     * Reads the dismissal extras set in showNotification. SURVEY_ID is absent when the survey id
     * was not positive, so the log shows "-1" in that case. Missing string extras are logged as
     * "".
     */
    private final BroadcastReceiver ntfRemoteDismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String surv_id_str, ntf_id, ntf_msg, ntf_ttl, notify_state;
            env.logMsg("ntfRemoteDismissReceiver", "Called");

            surv_id_str = "-1"; ntf_id = ""; ntf_msg = ""; ntf_ttl = "";
            notify_state = foregrounded() ? "foreground" : "background";

            if (intent != null) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    if (extras.containsKey("SURVEY_ID")) {
                        surv_id_str = String.valueOf(extras.getInt("SURVEY_ID"));
                    }

                    if (extras.containsKey("NTF_ID")) {
                        ntf_id = extras.getString("NTF_ID");
                    }

                    if (extras.containsKey("NTF_MSG")) {
                        ntf_msg = extras.getString("NTF_MSG");
                    }

                    if (extras.containsKey("NTF_TTL")) {
                        ntf_ttl = extras.getString("NTF_TTL");
                    }
                }
            }

            String log_str = surv_id_str + "~" + ntf_id + "~" + Dte.ts() + "~remote~dismiss~" + ntf_msg + "~" + ntf_ttl + "~" + notify_state + "|";
            env.filMgr().write("svys/dta/ntf.log", log_str, true);
            // Unregistering after one dismissal means each registration in showNotification logs
            // at most one dismissal.
            unregisterReceiver(this);
        }
    };

    public void showNotification(String ntf_id, String ntf_ttl, String ntf_msg, int survey_id) {
        String notify_state = this.foregrounded() ? "foreground" : "background";

        // Main receives the notification's id, title, message, source "remote" and the app state
        // at display time.
        Intent ntf_acc_int = new Intent(env.app, Main.class);
        ntf_acc_int.putExtra("NOTIFIED", true);
        ntf_acc_int.putExtra("NTF_SRC", "remote");
        ntf_acc_int.putExtra("NTF_ID", ntf_id);
        ntf_acc_int.putExtra("NTF_TTL", ntf_ttl);
        ntf_acc_int.putExtra("NTF_MSG", ntf_msg);
        ntf_acc_int.putExtra("NTF_APP_STATE", notify_state);

        Intent ntf_dis_int = new Intent("NTF_REMOTE_DISMISS");
        ntf_dis_int.putExtra("NTF_ID", ntf_id);
        ntf_dis_int.putExtra("NTF_TTL", ntf_ttl);
        ntf_dis_int.putExtra("NTF_MSG", ntf_msg);

        // Only positive survey ids are attached. For -1 or 0 the key is left off both intents.
        if (survey_id > 0) {
            ntf_acc_int.putExtra("SURVEY_ID", survey_id);
            ntf_dis_int.putExtra("SURVEY_ID", survey_id);
        }

        // With SINGLE_TOP, if Main is already on top, the intent goes to that instance instead of
        // creating a new one.
        ntf_acc_int.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Both pending intents use request code 0. FLAG_CANCEL_CURRENT and FLAG_UPDATE_CURRENT
        // make the newest notification's extras replace earlier ones.
        PendingIntent pi1 = PendingIntent.getActivity(
                env.app, 0, ntf_acc_int,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        PendingIntent pi2 = PendingIntent.getBroadcast(
                getApplicationContext(), 0, ntf_dis_int,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The receiver is registered before the notification is posted, so the delete broadcast
        // can reach it while the service is alive.
        registerReceiver(ntfRemoteDismissReceiver, new IntentFilter("NTF_REMOTE_DISMISS"));

        NotificationCompat.Builder bldr = new NotificationCompat
                .Builder(getApplicationContext(), "memaChannel2")
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(ntf_ttl)
                .setContentText(ntf_msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ntf_msg))
                .setAutoCancel(true)
                .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setContentIntent(pi1)
                .setDeleteIntent(pi2);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel ntfChnl = new NotificationChannel(
                "memaChannel2", "mEMA Push Notifications",
                NotificationManager.IMPORTANCE_HIGH
        );

        // Creating the channel on every call is done before notify, because the builder names
        // "memaChannel2".
        nm.createNotificationChannel(ntfChnl);
        // The notification id is always 0, so each new push notification replaces the one already
        // shown.
        nm.notify(0, bldr.build());
    }
}
