// Stand-in for Firebase Crashlytics, the crash reporting host: the served AAR does not load here (it needs
// firebase-sessions and a device's Firebase configuration). It keeps each recorded exception in the device log,
// where a report would have gone to the host. Only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception recorded", throwable);
    }
}
