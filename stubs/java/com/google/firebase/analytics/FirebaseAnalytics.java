// Stand-in for Firebase Analytics (the real analytics service is not served here).
package com.google.firebase.analytics;

import android.content.Context;

/** Records nothing. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
