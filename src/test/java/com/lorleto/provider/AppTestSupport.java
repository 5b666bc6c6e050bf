package com.lorleto.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorleto.provider.ui.activities.LaunchActivity;
import com.lorleto.provider.ui.activities.LoginActivity;
import com.lorleto.provider.views.MaterialSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apphost.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh state of the replacement API server, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static ApiServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("provider.api.url", server.baseUrl());
        }
        server.reset();
    }

    /**
     * Lets calls still under way finish inside this test: answered after the next test's reset,
     * their dropped token would sign that test out.
     */
    @After
    public void settle() {
        Host.idleUntil(() -> false, 500);
    }

    protected static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", Host.idleUntil(condition, 5000));
    }

    /** The activity the app starts next, launched by the host. */
    protected static Activity next() {
        Intent intent = Host.nextStarted(5000);
        assertNotNull("no activity started", intent);
        return Host.launch(intent);
    }

    protected static String shown(Activity activity) {
        return Host.screen(activity);
    }

    /** The texts the view shows, space-separated. */
    protected static String texts(View view) {
        return Host.texts(view, " ").trim();
    }

    /** The row of the list that shows the text. */
    protected static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown in " + texts(list));
    }

    /** The server's live record with the id in one of its lists ("orders", "tickets", "users"). */
    protected static JsonObject record(String list, long id) {
        for (JsonElement e : server.state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " record " + id);
    }

    protected static JsonObject order(long id) {
        return record("orders", id);
    }

    protected static Dialog dialog() {
        waitFor(() -> Host.dialog() != null);
        return Host.dialog();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE …) of the alert dialog on top. */
    protected static void click(Dialog dialog, int which) {
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Host.idleUntil(() -> false, 0);
    }

    /** Searches an order code from the home tab's search, as the user does. */
    protected static void search(Activity main, String code) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        MaterialSearchView search = (MaterialSearchView) main.findViewById(R.id.search_view_holder);
        assertTrue(search.isShown());
        EditText text = search.getEditText();
        text.setText(code);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Signs in through the launch and login screens; returns the main screen. */
    protected static Activity signIn(String username, String password) {
        Host.launch(LaunchActivity.class);
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        return next();
    }
}
