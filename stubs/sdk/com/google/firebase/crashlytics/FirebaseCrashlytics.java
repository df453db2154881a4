/*
 * Stand-in for Firebase Crashlytics, whose served release needs a jar that is not served and a
 * Firebase project; it is not the SDK. It sends no reports and keeps the user id that they would
 * carry.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
