/*
 * Plays the default alarm sound once as a started Android service. onCreate tries the alarm URI,
 * then notification, then ringtone, and prepares a non-looping player. Each start command starts
 * playback, and onDestroy stops and releases the player.
 */
package com.lorrenia.mema;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class AlmSvc extends Service {

    MediaPlayer mp;

    @Override
    public void onCreate() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null) { uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); }
        if (uri == null) { uri =RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE); }
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why every
        // later use checks mp first.
        this.mp = MediaPlayer.create(this, uri);
        if (this.mp != null) { this.mp.setLooping(false); }
    }
    /**
     * Returning null means clients cannot bind; the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }
    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        stopSelf();
        super.onDestroy();
    }
    //implicit call back when service gets started and starts media player
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mp != null) { mp.start(); }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start command arrives.
        return START_NOT_STICKY;
    }
}
