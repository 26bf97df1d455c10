package com.lorrenia.mema;

import android.Manifest;

class Perms {
    // requested by Splash at the start and by Main when one is missing
    static String[] all = new String[] {
        Manifest.permission.ACCESS_COARSE_LOCATION
        ,Manifest.permission.ACCESS_FINE_LOCATION
        ,Manifest.permission.ACCESS_NETWORK_STATE
        ,Manifest.permission.BLUETOOTH
        ,Manifest.permission.BLUETOOTH_ADMIN
        ,Manifest.permission.CAMERA
        ,Manifest.permission.DISABLE_KEYGUARD
        ,Manifest.permission.INTERNET
        ,Manifest.permission.MODIFY_AUDIO_SETTINGS
        ,Manifest.permission.READ_EXTERNAL_STORAGE
        ,Manifest.permission.RECEIVE_BOOT_COMPLETED
        ,Manifest.permission.RECORD_AUDIO
        ,Manifest.permission.SET_ALARM
        ,Manifest.permission.VIBRATE
        ,Manifest.permission.WAKE_LOCK
        ,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
