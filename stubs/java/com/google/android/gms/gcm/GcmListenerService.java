// Stand-in for Google Play services' GcmListenerService (the real push service is not served here).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** A service that is handed push messages: the host calls onMessageReceived directly. */
public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Does nothing here; subclasses handle the message. */
    public void onMessageReceived(String from, Bundle data) {
    }
}
