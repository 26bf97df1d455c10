// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here):
// only the members the app calls. Crash reporting is not rebuilt; it records nothing.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void setUserId(String id) {}
}
