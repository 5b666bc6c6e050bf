/*
 * Opens an order's comments from its details screen, reached by searching its code. The first test
 * loads the existing replies, then sends one canned reply and one typed reply. Both must appear on
 * screen and be appended on the server after the two seeded ones. The second test breaks the
 * server's replies so the load and the send both fail, and each failure must stop its spinner and
 * show the error. stored reads back the reply bodies that the server holds for an order.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonElement;
import com.lorleto.provider.chat.messages.MessageInput;
import com.lorleto.provider.ui.activities.RequestCommentsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.lorleto.provider.RequestActionsTest.assertNoSpinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An order's comments, opened from its details. */
public class OrderCommentsTest extends AppTestSupport {

    /** The replies load; a canned reply and a typed one are sent, shown and stored by the server. */
    @Test
    public void commentsLoadAndSentRepliesShow() {
        Activity main = signIn("admin", "admin123");
        search(main, "1011");
        Activity details = next();
        waitFor(() -> shown(details).contains("Comments"));
        details.findViewById(R.id.rl_comments).performClick();
        Activity comments = next();
        assertTrue(comments instanceof RequestCommentsActivity);
        waitFor(() -> shown(comments).contains("Noted, we will."));
        assertTrue(shown(comments).contains("Please bring a ladder, the unit is high."));

        // Opening the comments shows a dialog of canned replies; clicking position 1 sends "Phone
        // OFF" and closes the dialog.
        AlertDialog canned = (AlertDialog) dialog();
        canned.getListView().performItemClick(null, 1, 1);
        assertFalse(canned.isShowing());
        waitFor(() -> shown(comments).contains("Phone OFF"));

        MessageInput input = comments.findViewById(R.id.input);
        input.getInputEditText().setText("Arrived at the building.");
        input.getButton().performClick();
        waitFor(() -> shown(comments).contains("Arrived at the building."));
        // After sending, the input field is cleared.
        assertEquals("", input.getInputEditText().getText().toString());
        // The order already holds two replies, so the two sent ones sit at indexes 2 and 3 in
        // sending order.
        assertEquals("[Phone OFF, Arrived at the building.]", stored(1011).subList(2, 4).toString());
    }

    /** A failed load and a failed send stop their spinners and say so. */
    @Test
    public void failedLoadAndSendShowTheError() {
        Activity main = signIn("admin", "admin123");
        search(main, "1011");
        Activity details = next();
        waitFor(() -> shown(details).contains("Comments"));
        // Removing the order's stored replies on the server is expected to make both the load and
        // the later send fail.
        order(1011).remove("_replies");
        details.findViewById(R.id.rl_comments).performClick();
        Activity comments = next();
        waitFor(() -> shown(comments).contains("Something went wrong"));
        assertEquals(View.GONE, comments.findViewById(R.id.progress_bar).getVisibility());
        click(dialog(), BUTTON_POSITIVE);

        MessageInput input = comments.findViewById(R.id.input);
        input.getInputEditText().setText("Arrived at the building.");
        input.getButton().performClick();
        waitFor(() -> shown(comments).contains("Something went wrong"));
        // The send failure must not leave a progress dialog open either.
        assertNoSpinner();
    }

    private static List<String> stored(long orderId) {
        List<String> bodies = new ArrayList<>();
        // Reads the body of each stored reply, in the order the server keeps them.
        for (JsonElement r : order(orderId).getAsJsonArray("_replies")) {
            bodies.add(r.getAsJsonObject().get("body").getAsString());
        }
        return bodies;
    }
}
