// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here):
// only the members the app calls. Crash reporting is not rebuilt; the user id is kept in memory.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId;

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void setUserId(String id) { userId = id; }
}
