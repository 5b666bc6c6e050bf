/*
 * Starts LaunchActivity against the test server's version data and checks where it leads. On a
 * fresh install it goes to login. A higher latest build brings an update alert, and raising the
 * minimum build as well hides its cancel button. When already signed in, it goes to main and
 * stores the push token on the server, and an Arabic-locale run expects Arabic texts.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorleto.provider.ui.activities.LaunchActivity;
import com.lorleto.provider.ui.activities.LoginActivity;
import com.lorleto.provider.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The version check, then on to login or main. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void freshInstallGoesToLogin() {
        Host.launch(LaunchActivity.class);
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void optionalUpdateOffersUpdateAndCancel() {
        // Only latest_build is raised, so the update is offered as optional and can be cancelled.
        server.state().getAsJsonObject("version").addProperty("latest_build", 12);
        Activity launch = Host.launch(LaunchActivity.class);
        // The loading dialog shows first; the update alert replaces it when the version arrives.
        waitFor(() -> Host.dialog() instanceof AlertDialog);
        Dialog dialog = dialog();
        assertTrue(shown(launch).contains("A new version"));
        AlertDialog alert = (AlertDialog) dialog;
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Cancelling the optional update carries on to login, the same as a fresh install.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void forcedUpdateOffersUpdateOnly() {
        JsonObject version = server.state().getAsJsonObject("version");
        version.addProperty("latest_build", 12);
        // With min_build raised as well, the update is forced, so the negative button is hidden.
        version.addProperty("min_build", 12);
        Host.launch(LaunchActivity.class);
        waitFor(() -> Host.dialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) dialog();
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        // The positive button starts an intent whose data is the update link from the server.
        assertEquals("https://example.com/provider-app", Host.nextStarted(1000).getDataString());
    }

    @Test
    public void signedInStartGoesToMainAndRegistersThePushToken() {
        signIn("admin", "admin123");
        Host.launch(LaunchActivity.class);
        assertTrue(next() instanceof MainActivity);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The device's current push token must end up as user 1's regid on the server.
        waitFor(() -> record("users", 1).has("regid") && token.equals(record("users", 1).get("regid").getAsString()));
    }

    /** A first start on an Arabic device asks the API for Arabic texts. */
    @Test
    @Config(qualifiers = "ar")
    public void firstStartOnArabicDeviceAsksForArabic() {
        // The "ar" qualifier sets the device locale for this test, and main must then show an
        // Arabic text fetched from the API.
        Activity main = signIn("admin", "admin123");
        waitFor(() -> shown(main).contains("جديد"));
    }

}
