/*
 * Starts the app as a device would: the replacement API server on 127.0.0.1, then LaunchActivity
 * under Robolectric against it, printing each screen the app shows. With -Dstart.username and
 * -Dstart.password it also signs in on the login screen.
 * Run: mvn -B -q test -Dtest=AppStart
 */
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorleto.provider.R;
import com.lorleto.provider.ui.activities.LaunchActivity;
import com.lorleto.provider.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ApiServer server = ApiServer.start(Integer.getInteger("start.port", 0));
        System.setProperty("provider.api.url", server.baseUrl());
        System.out.println("API server: " + server.baseUrl());
        String username = System.getProperty("start.username");
        Activity screen = Host.launch(LaunchActivity.class);
        for (int shown = 0; shown < 10; shown++) {
            Intent next = Host.nextStarted(3000);
            System.out.println(Host.screen(screen));
            if (next == null && screen instanceof LoginActivity && username != null) {
                ((EditText) screen.findViewById(R.id.et_username)).setText(username);
                ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("start.password", ""));
                screen.findViewById(R.id.btn_sign_in).performClick();
                username = null;
                continue;
            }
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                System.out.println("(the device opens " + next.getAction() + " " + next.getData() + ")");
                break;
            }
            screen = Host.launch(next);
        }
        server.stop();
    }
}
