package gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.special.ResideMenu.R;
import com.special.ResideMenuDemo.MenuActivity;

/**
 * Shows every incoming message as a notification, whatever its sender.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The sender id in from is ignored.
        sendMessageToReceiver(data);

    }


    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {

        // Opens MenuActivity when the user clicks the notification
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                MenuActivity.class), PendingIntent.FLAG_ONE_SHOT);

        // Build the notification with the app icon, title, the message that came
        // in the push notification and the intent to fire on click
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(com.madmadgroup.godtaxi.R.drawable.client_ui_160708_42)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(resultPendingIntent);
        // Display notification
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendMessageToReceiver(Bundle bundle) {
        // msg is null when the bundle has no notificationMessage key, and the notification is
        // still posted.
        String msg = bundle.getString("notificationMessage");
        sendNotification(msg);

    }

}
