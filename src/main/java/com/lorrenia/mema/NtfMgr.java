/*
 * Posts local notifications and plays alert sounds. sho_ntf builds a tap intent to Main and a
 * delete intent to NtfLocalDismissReceiver, and both carry survey and notification extras. The
 * caller's timestamp serves as both the PendingIntent request code and the notification id. The
 * method makes sure channel CHN_ID exists, posts, and then appends a show or NOTshow record to
 * ntf.log, depending on whether the app's notifications are enabled. hide cancels everything the
 * app has posted. The sound helpers resolve a default alarm URI, falling back to the notification
 * sound and then the ringtone.
 */
package com.lorrenia.mema;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

/* Handles /Allows
 *  - Posting of Notifications
 *  - Channel configuration calls (SDK >=26)
 */
 public class NtfMgr {
    /**
     * Supplies the context, system services, resource strings, logging and file writes.
     */
    final Env env;
    /**
     * Assigned only by hide(); sho_ntf uses its own local manager.
     */
    NotificationManager mgr;

    /**
     * The same id is used to create the channel and to build each notification. Changing it
     * creates a separate channel, and user settings made on the old id do not carry over.
     */
    static final String CHN_ID = "memaChannel1";

    protected NtfMgr(Env env) {
        this.env = env;

        env.log("NTF_MGR.INSTANTIATED");
    }


    /**
     * Looks up the service through env on each call and does not cache it.
     */
    protected NotificationManager mgr() {
        return (NotificationManager)env.get_svc(Context.NOTIFICATION_SERVICE);
    }


    /**
     * cancelAll removes every notification this app has posted, including all of those from
     * sho_ntf; failures are only logged.
     */
    protected void hide() {
        try {
            mgr = mgr();
            mgr.cancelAll();
        } catch ( Exception exc ) {
            env.loge(exc);
        }
    }
// hide()


    protected static Uri getSnd() {

        // The fallback order is alarm, then notification, then ringtone; the result can still be
        // null if none of them is set.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        if ( notification == null ) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if ( notification == null ) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        return notification;
    }
// getSnd()

    public void playSnd() {
        Uri ntf_uri;
        Ringtone r;

        try {
            ntf_uri = getSnd();
            // If getRingtone returns null, the call to play throws, the exception is caught, and
            // the sound is skipped with a stack trace.
            r = RingtoneManager.getRingtone(env.context, ntf_uri);
            r.play();
        } catch ( Exception exc ) {
            exc.printStackTrace();
        }
    } // playSnd()


    /**
     * Plays the resolved sound through MediaPlayer on the alarm stream, so the alarm volume
     * applies. The player is released once playback completes.
     */
    protected void playSnd1() {
        MediaPlayer mp;

        try {
            mp = new MediaPlayer();

            if ( !mp.isPlaying() ) {
                Uri ntfUri = getSnd();

                mp.setDataSource(env.context, ntfUri);
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setLooping(false);
                // prepare() is synchronous and must succeed before start(); failures go to
                // env.loge.
                mp.prepare();
                mp.start();

                // The listener frees the player after its single non-looping playback.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            Log.d(Defs.LOG_TAG, "Completion Handler");

                            if ( mp != null ) {
                                mp.release();
                            }
                        } catch ( Exception exc ) {
                            env.loge(exc);
                        }
                    }
                });
            }
        } catch ( Exception exc ) {
            env.loge(exc);
        }
    }

    /**
     * Uses the same alarm, notification, ringtone fallback as getSnd().
     */
    protected static Uri get_snd() {
        Uri notf_url = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        if ( notf_url == null ) {
            notf_url = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if ( notf_url == null ) {
                notf_url = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        return notf_url;
    }

    /**
     * Create a notification channel (needed for API 26 onwards)
     *
     * @param context   Context
     */
    private static void createNtfChan(Context context) {
        // NotificationChannel needs API 26 or later. Re-creating a channel that already exists
        // does not duplicate it, so calling this before every post leaves one channel.
        final NotificationChannel cnn = new NotificationChannel(
          CHN_ID, "mEMA Notification",  NotificationManager.IMPORTANCE_DEFAULT);

        cnn.setDescription("This is a mEMA Notification");

        NotificationManager ntfMgr = context.getSystemService(NotificationManager.class);

        ntfMgr.createNotificationChannel(cnn);
    }


    /**
     * Posts a mEMA Notification
     *
     * @param survey_id      Survey ID
     * @param timestamp      Timestamp, also used as notification ID
     * @param ntf_msg        Notification message
     * @param ntf_ttl        Notification title
     * @param is_trigger     Whether the notification comes from a trigger
     * @param trigger_type   Trigger type
     */
    protected void sho_ntf(
        int survey_id, final int timestamp,
        String ntf_msg, String ntf_ttl,
        boolean is_trigger, String trigger_type
    ) {
        try {
            env.log("SHO_NTF(survey_id=" + survey_id + ", timestamp=" + timestamp + ")");

            // Captured at post time and put both into the tap intent and into the log record.
            String app_state = env.appInBg() ? "background" : "foreground";

            // Empty strings are replaced with resource text. A null title or message throws here;
            // the catch below logs it and nothing is posted.
            if ( ntf_ttl.equals("") ) ntf_ttl = env.get_res(R.string.ntf_ttl);
            if ( ntf_msg.equals("") ) ntf_msg = env.get_res(R.string.ntf_txt);

            Intent intent = new Intent(env.app, Main.class);

            intent.putExtra("NOTIFIED", true);
            intent.putExtra("NTF_ID", "" + timestamp);
            intent.putExtra("NTF_SRC", "local");
            intent.putExtra("NTF_TTL", ntf_ttl);
            intent.putExtra("NTF_MSG", ntf_msg);
            intent.putExtra("NTF_APP_STATE", app_state);
            intent.putExtra("SURVEY_ID", survey_id);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("is_trigger", is_trigger);
            intent.putExtra("trigger_type", trigger_type);
            // SINGLE_TOP delivers the intent to an existing Main at the top of the stack instead
            // of starting a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Carries no app state; NtfLocalDismissReceiver computes its own state when the
            // notification is dismissed.
            Intent dismissIntent = new Intent(env.app, NtfLocalDismissReceiver.class);

            dismissIntent.putExtra("NTF_ID", "" + timestamp);
            dismissIntent.putExtra("SURVEY_ID", survey_id);
            dismissIntent.putExtra("timestamp", timestamp);
            dismissIntent.putExtra("NTF_TTL", ntf_ttl);
            dismissIntent.putExtra("NTF_MSG", ntf_msg);

            // The timestamp serves as the request code, so different timestamps give separate
            // PendingIntents. FLAG_CANCEL_CURRENT cancels an earlier one with the same code before
            // creating the new one. Android 12 and later require an explicit mutability flag such
            // as FLAG_IMMUTABLE.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    env.app, timestamp, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // With FLAG_UPDATE_CURRENT, an existing broadcast PendingIntent for this timestamp is
            // kept and its extras are replaced.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(
                    env.app, timestamp, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager mgr;
            mgr = (NotificationManager) env.get_svc(Context.NOTIFICATION_SERVICE);

            // On API 26 and later, the channel must exist before notify(), or the notification is
            // not shown.
            createNtfChan(env.app);

            // Using the timestamp as the id means that a second post with the same timestamp, such
            // as 1700, replaces the first instead of adding another.
            mgr.notify(timestamp, new Notification.Builder(env.app, CHN_ID)
                    .setSmallIcon(R.mipmap.icon)
                    .setTicker(ntf_ttl)
                    .setContentTitle(ntf_ttl)
                    .setContentText(ntf_msg)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .build());

            // notify() has already been called either way. This check only chooses the logged
            // action, for example "3~1700~<ts>~local~show~<msg>~<title>~foreground|" or the same
            // line with NOTshow.
            if ( NotificationManagerCompat.from(env.app).areNotificationsEnabled() ) {
                env.log("SHO_NTF(survey_id=" + survey_id + ", timestamp=" + timestamp + ") NTF ENABLED");

                String log_msg = "" + survey_id + "~" +
                  timestamp + "~" + Dte.ts() + "~local~show~" +
                  ntf_msg + "~" + ntf_ttl + "~" + app_state + "|";

                env.filMgr().write("svys/dta/ntf.log", log_msg, true);
            } else {
                env.log("SHO_NTF(survey_id=" + survey_id + ", timestamp=" + timestamp + ") NTF DISABLED");

                String log_msg = "" + survey_id + "~" +
                  timestamp + "~" + Dte.ts() + "~local~NOTshow~" +
                  ntf_msg + "~" + ntf_ttl + "~" + app_state + "|";

                env.filMgr().write("svys/dta/ntf.log", log_msg, true);
            }
        } catch ( Exception exc ) {
            // Any failure, including null text or a missing service, is logged and not rethrown.
            env.loge(exc);
        }
    } // sho_ntf()
}
