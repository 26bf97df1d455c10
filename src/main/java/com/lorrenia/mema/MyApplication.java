/*
 * Application subclass that runs App's setup, then initializes Stetho with defaults.
 */
package com.lorrenia.mema;

import android.app.Application;

import com.facebook.stetho.Stetho;

public class MyApplication extends App {

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);
    }
}
