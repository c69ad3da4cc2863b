// Stand-in for Google Play services' GcmPubSub (the real push service is not served here).
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/** Remembers the topics subscribed to in this process. */
public class GcmPubSub {
    private static GcmPubSub instance;

    private final Set<String> topics = new LinkedHashSet<String>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /** topic must look like "/topics/name"; token must not be empty. extras is not used. */
    public synchronized void subscribe(String token, String topic, Bundle extras)
            throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Invalid token: " + token);
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        topics.add(topic);
    }
}
