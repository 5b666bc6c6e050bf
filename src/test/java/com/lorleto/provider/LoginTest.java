/*
 * Covers the login screen and session handling against the test server. A successful sign-in
 * stores the user, and wrong or empty input shows errors without signing in. The forgot-password
 * flow confirms a known email, ignores a blank one and reports an unknown one. An unauthorized
 * answer sends the app back to the launch screen. loginScreen reaches login the way a fresh
 * install does, through LaunchActivity, and type fills an EditText by id.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorleto.provider.models.User;
import com.lorleto.provider.ui.activities.ForgotPasswordActivity;
import com.lorleto.provider.ui.activities.LaunchActivity;
import com.lorleto.provider.ui.activities.MainActivity;
import com.lorleto.provider.utils.Prefs;

import org.junit.Test;

import apphost.Host;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign in, forgot password and session expiry. */
public class LoginTest extends AppTestSupport {

    @Test
    public void signInReachesMainAndStoresTheUser() {
        // signIn must end on MainActivity. The user saved as JSON under provider_user is read
        // back, and it must be an admin whose access token the server holds.
        assertTrue(signIn("admin", "admin123") instanceof MainActivity);
        User user = new Gson().fromJson(Prefs.getString("provider_user"), User.class);
        assertTrue(user.isAdmin());
        assertTrue(server.state().getAsJsonObject("tokens").has(user.getAccessToken()));
    }

    @Test
    public void signInErrorsAreShownOnTheLoginScreen() {
        Activity login = loginScreen();
        // With both fields empty, the tap shows the local login error in a dialog, which is then
        // dismissed.
        login.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(shown(login).contains(login.getString(R.string.error_msg_login)));
        click(dialog(), BUTTON_POSITIVE);

        type(login, R.id.et_username, "admin");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The server's own message is shown, and the logged-in flag stays false.
        waitFor(() -> shown(login).contains("Incorrect username or password."));
        assertFalse(Prefs.getBoolean("is_user_logged_in"));
    }

    @Test
    public void becomeAProviderOpensTheWebPage() {
        loginScreen().findViewById(R.id.btn_become_a_provider).performClick();
        Intent intent = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The button opens the provider portal as an ACTION_VIEW intent.
        assertEquals("http://provider-portal.example/", intent.getDataString());
    }

    @Test
    public void forgotPasswordWithAKnownEmailConfirmsAndCloses() {
        loginScreen().findViewById(R.id.btn_forgot_password).performClick();
        Activity forgot = next();
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.et_email, "admin@example.com");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> shown(forgot).contains(forgot.getString(R.string.reset_password_success_message)));
        click(dialog(), BUTTON_POSITIVE);
        // Confirming the success dialog closes the forgot-password screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordWithBlankOrUnknownEmail() {
        loginScreen().findViewById(R.id.btn_forgot_password).performClick();
        Activity forgot = next();
        type(forgot, R.id.et_email, "  ");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        // A blank email (two spaces) is rejected before any call, so after 300 ms of idling no
        // dialog is open.
        Host.idleUntil(() -> false, 300);
        assertNull(Host.dialog());

        type(forgot, R.id.et_email, "nobody@example.com");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> shown(forgot).contains(forgot.getString(R.string.reset_password_error_message)));
        click(dialog(), BUTTON_POSITIVE);
        // After the error for an unknown email, the screen stays open so the user can try again.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void anUnauthorizedAnswerSignsOutToTheLaunchScreen() {
        Activity main = signIn("admin", "admin123");
        // Emptying the server's token map makes every later request unauthorized, and opening the
        // calendar makes one.
        server.state().getAsJsonObject("tokens").entrySet().clear();
        main.findViewById(R.id.navigation_calendar).performClick();
        Intent intent = Host.nextStarted(5000);
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(Prefs.getBoolean("is_user_logged_in"));
    }

    private static Activity loginScreen() {
        // A fresh launch leads to login, so next() returns the login activity.
        Host.launch(LaunchActivity.class);
        return next();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
