/*
 * Turns each incoming Firebase message into a system notification. The data map is parsed into a
 * PushPayload, which is packed into an intent that opens MainActivity when the notification is
 * tapped, while the notification part supplies the title and body. On Android O and later a
 * channel is created before posting, under the same channel id string the builder uses. Because
 * notify always uses id 0, each new message replaces the one on screen, and the notificationId
 * counter only feeds the number shown with it.
 */
package com.lorleto.provider.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.lorleto.provider.ApplicationContext;
import com.lorleto.provider.R;
import com.lorleto.provider.ui.activities.MainActivity;
import com.lorleto.provider.utils.Logger;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    /**
     * Kept per service instance and pre-incremented for each notification, so the first one shows
     * 1, the next 2, and so on while this instance lives.
     */
    private int notificationId = 0 ;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // getNotification() is null for a data-only message; showNotification falls back to empty
        // strings in that case.
        showNotification(remoteMessage.getNotification(),remoteMessage.getData());

    }


    private void showNotification(RemoteMessage.Notification notification , Map<String,String> data) {

        PushPayload payload = parsePayload(data);


        Bundle bundle = new Bundle();
        bundle.putParcelable("notification_payload", payload);

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        // With a fixed request code of 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent whose extras are replaced by the newest payload, so tapping any
        // notification delivers the latest data.
        PendingIntent pending = PendingIntent.getActivity(this, 0/* request code */,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Null values, or no notification part (a data-only push), become empty strings.
        String title = notification != null && notification.getTitle() != null ? notification.getTitle() : "";
        String body = notification != null && notification.getBody() != null ? notification.getBody() : "";

        // The channel id is only used from Android O on; older versions ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pending)
                .setTicker(payload.getMessage())
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setLights(ContextCompat.getColor(ApplicationContext.getContext(), R.color.colorPrimary), 1000, 300)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setNumber(++notificationId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getMessage()));


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating the channel on every message is allowed:
        // when the id already exists, its importance is kept and only the name and description are
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String CHANNEL_NAME = "FCM_SERVICE_REQUEST";
            final String CHANNEL_DESCRIPTION = "FCM Notifications Related to Service Requests";

            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_id), CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(ApplicationContext.getContext(),R.color.colorPrimary));
            notificationChannel.enableVibration(true);
            // Durations in milliseconds, alternating wait and vibrate: wait 100, vibrate 200, wait
            // 300, vibrate 400, wait 500.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            assert (notificationManager != null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        assert (notificationManager != null);
        // The fixed id 0 makes each message replace the previous notification instead of stacking.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Copies the data map into a PushPayload. The three optional numbers fall back to 0 when their
     * key is absent or not numeric: parseInt(null) also throws NumberFormatException, so a missing
     * key is caught the same way. String fields are copied as they are and stay null when absent.
     */
    private PushPayload parsePayload(Map<String,String> data) {

        PushPayload payload = new PushPayload();

        // Unlike the fields below, "type" has to be present and numeric: the exception from
        // parseInt here is not caught and leaves this method, so no notification is posted.
        payload.setType(Integer.parseInt(data.get("type")));

        int isContentAvailable = 0;
        try{
            // For example, "contentAvailable" = "abc" logs the exception message and leaves the
            // value at 0.
            isContentAvailable = Integer.parseInt(data.get("contentAvailable"));

        }catch(NumberFormatException e){
            Logger.error(TAG,e.getMessage());
        }
        long relatedId = 0;
        try{
            relatedId =Long.parseLong(data.get("relatedId"));

        }catch(NumberFormatException e){
            Logger.error(TAG,e.getMessage());
        }

        int priority = 0;
        try{
            priority =Integer.parseInt(data.get("priority"));

        }catch(NumberFormatException e){
            Logger.error(TAG,e.getMessage());
        }

        payload.setContentAvailable(isContentAvailable);

        payload.setRelatedId(relatedId);

        payload.setSummaryText(data.get("summaryText"));

        payload.setMessage(data.get("message"));

        payload.setPriority(priority);

        payload.setTitle(data.get("title"));

        return payload;
    }
}
