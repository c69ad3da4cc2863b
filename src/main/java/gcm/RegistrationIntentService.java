package gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.network.UserHandler;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.madmadgroup.godtaxi.R;

import java.io.IOException;

/**
 * Fetches a push token, hands it to UserHandler, subscribes to TOPICS, then records the outcome in
 * default shared preferences.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as "/topics/" plus the name, e.g. "/topics/global".
     */
    private static final String[] TOPICS = {"global"};


    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread; onHandleIntent runs there, so the
        // blocking token request is allowed.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharePreference = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Make a call to Instance API
            String senderId = getString(R.string.gcm_defaultSenderId);
            // request token that will be used by the server to send push notifications
            String token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // The token goes to UserHandler before the subscription, so if subscribing throws, the
            // flag becomes false even though the token was already handed over.
            sendRegistrationToServer(token);
            // Subscribe to topic channels
            subscribeTopics(token);

            // Remember whether the generated token has been sent to the server.
            Log.e(TAG, "GCM Registration Token obtained");
            // apply() updates the in-memory preferences at once, so a receiver of the broadcast
            // below already sees this value.
            sharePreference.edit().putBoolean("sentTokenToServer",true).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            // Any failure, including a missing sender id or no network, ends up here; the flag is
            // the only signal of failure.
            sharePreference.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on success and on failure alike; receivers must read sentTokenToServer to tell
        // which.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Associates the GCM registration token with the current user.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        UserHandler.setGCMToken(this, token);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
