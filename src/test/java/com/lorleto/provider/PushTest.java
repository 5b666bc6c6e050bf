/*
 * Drives the app's Firebase services directly under Robolectric: a push token refresh, an incoming
 * push message and the tap on the notification it posts. receive builds a message, hands it to
 * FirebaseMessagingService and returns the notification posted through NotificationManager. tap
 * then launches that notification's saved intent, which must open MainActivity, and returns the
 * activity MainActivity starts in turn. Tests sign in first when they need the server to register
 * a token or need a logged-in main screen to route a tap.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lorleto.provider.fcm.FirebaseInstanceIDService;
import com.lorleto.provider.fcm.FirebaseMessagingService;
import com.lorleto.provider.ui.activities.MainActivity;
import com.lorleto.provider.ui.activities.RequestCommentsActivity;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.ui.activities.TicketsChatActivity;
import com.lorleto.provider.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A refreshed push token, and a received push and its tap. */
public class PushTest extends AppTestSupport {

    @Test
    public void tokenRefreshStoresTheTokenAndRegistersItWhenSignedIn() {
        // This is the token the refresh is expected to store.
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(token, Prefs.getString("push_token"));
        // Signed out, the refresh stores the token locally only. Idling 300 ms gives a stray
        // upload time to happen before the check that user 1 has no regid.
        Host.idleUntil(() -> false, 300);
        assertFalse(record("users", 1).has("regid"));

        signIn("admin", "admin123");
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        // Once signed in, the refresh must send the token, and the test waits for the user
        // record's regid to equal it.
        waitFor(() -> record("users", 1).has("regid") && token.equals(record("users", 1).get("regid").getAsString()));
    }

    @Test
    public void aReceivedPushIsShownAndItsTapOpensTheScreenOfItsType() {
        signIn("admin", "admin123");
        // Each push type opens its own screen: 30 opens request details, 70 request comments and
        // 50 the ticket chat. relatedId names the item to open.
        assertEquals(RequestDetailsActivity.class, tap(receive("30", "1001")).getClass());
        assertEquals(RequestCommentsActivity.class, tap(receive("70", "1011")).getClass());
        assertEquals(TicketsChatActivity.class, tap(receive("50", "1")).getClass());
    }

    /** Main opened with extras but no push payload opens as usual. */
    @Test
    public void extrasWithoutAPushPayloadOpenMainAsUsual() {
        signIn("admin", "admin123");
        // An extra unrelated to push must not send MainActivity into push routing, so the home
        // screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("source", "shortcut");
        assertTrue(shown(Host.launch(intent)).contains("Home"));
    }

    /** A data-only push (no notification part) is shown too, and its tap routes by its type. */
    @Test
    public void aDataOnlyPushIsShown() {
        signIn("admin", "admin123");
        Map<String, String> data = new HashMap<>();
        data.put("type", "30");
        data.put("relatedId", "1001");
        data.put("message", "Something happened to 1001");
        // A null notification part makes this a data-only message.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, null));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(RequestDetailsActivity.class, tap(shadowOf(manager).getAllNotifications().get(0)).getClass());
    }

    private static Notification receive(String type, String relatedId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("relatedId", relatedId);
        data.put("title", "Order update");
        data.put("message", "Something happened to " + relatedId);
        // The notification part carries different text from the data's message. The checks below
        // show that the posted notification takes its title and text from the notification part.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage(data, new RemoteMessage.Notification("Order update", "Something happened")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order update", shadowOf(notification).getContentTitle().toString());
        assertEquals("Something happened", shadowOf(notification).getContentText().toString());
        return notification;
    }

    /** Opens the notification's intent as the device would; returns the screen main routes to. */
    private static Activity tap(Notification notification) {
        // A PendingIntent is not fired on its own here, so the wrapped intent is read from its
        // shadow and launched by hand.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap always goes through MainActivity first, which then starts the screen for the push
        // type.
        assertTrue(Host.launch(intent) instanceof MainActivity);
        return next();
    }

}
