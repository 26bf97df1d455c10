package com.lorrenia.mema;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pusher.pushnotifications.PushNotifications;

public class App extends Application {
    final public static String BCKUP_DIR = "/mema/backup/";

    private static Context appContext;  //private so it cannot be changed from outside
    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until Application.onCreate runs, so getAppContext only works after process
        // start.
        appContext = this; //keep a static reference to the application context

        // Initialise Pusher with context

        PushNotifications.start(getApplicationContext(), getString(R.string.pusher_instance_id));

        Log.d(Defs.LOG_TAG, "App Created");
    }

    public static Context getAppContext(){
        return appContext;//static so use like this: App.getAppContext();
    }
}
