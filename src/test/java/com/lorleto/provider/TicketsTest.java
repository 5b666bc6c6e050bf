/*
 * Drives the app's ticket screens against the test server and checks both what the screens show
 * and what the server state holds. Each test signs in as admin and reaches a ticket list, either
 * from the tickets tab or from a request's details, then opens a ticket's chat. Several tests
 * change the server state while a screen is open, so the app must react to a refused reply, a
 * failed load or a missing ticket. The helpers at the end open the tab, open a chat from a list
 * row, check the paged list and find the tab's fragment.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonArray;
import com.lorleto.provider.chat.messages.MessageInput;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.ui.activities.ServiceRequestTicketsActivity;
import com.lorleto.provider.ui.activities.TicketsChatActivity;
import com.lorleto.provider.ui.fragments.TicketsFragment;

import org.junit.Test;

import apphost.Host;

import static com.lorleto.provider.RequestActionsTest.assertNoSpinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tickets tab, a request's tickets and a ticket's chat. */
public class TicketsTest extends AppTestSupport {

    @Test
    public void ticketFromTheTabOpensItsChatAndASentMessageShows() {
        Activity main = openTicketsTab();
        // Waiting for the row first keeps openTicket from looking for it before the list has
        // filled in.
        waitFor(() -> shown(main).contains("# 1021"));
        Activity chat = openTicket(main, "# 1021");
        waitFor(() -> shown(chat).contains("Sorry, traffic delayed us."));
        assertTrue(shown(chat).contains("Delay in collection"));

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("We will call the customer.");
        input.getButton().performClick();
        waitFor(() -> shown(chat).contains("We will call the customer."));
        // The reply is checked in the server state too: the last entry of the ticket's _replies
        // array must carry the sent text, so a message that was only shown on screen fails here.
        JsonArray replies = record("tickets", 1).getAsJsonArray("_replies");
        assertEquals("We will call the customer.", replies.get(replies.size() - 1).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void requestTicketsOpenFromDetails() {
        Activity main = signIn("admin", "admin123");
        search(main, "1021");
        Activity details = next();
        waitFor(() -> shown(details).contains("Ticket"));
        details.findViewById(R.id.rl_tickets).performClick();
        Activity tickets = next();
        assertTrue(tickets instanceof ServiceRequestTicketsActivity);
        waitFor(() -> shown(tickets).contains("The technician arrived an hour late."));
        Activity chat = openTicket(tickets, "# 1021");
        waitFor(() -> shown(chat).contains("We are looking into this."));
    }

    /** A closed ticket can't be answered; copy puts a message on the clipboard; service info opens its request. */
    @Test
    public void closedTicketChatCopiesAndOpensServiceInfo() {
        Activity main = openTicketsTab();
        waitFor(() -> shown(main).contains("# 1031"));
        Activity chat = openTicket(main, "# 1031");
        waitFor(() -> shown(chat).contains("Why was the price raised?"));
        MessageInput input = chat.findViewById(R.id.input);
        // The chat for # 1031 must refuse input, so both the text box and the send button are
        // checked disabled.
        assertFalse(input.getInputEditText().isEnabled());
        assertFalse(input.getButton().isEnabled());

        RecyclerView messages = chat.findViewById(R.id.messagesList);
        // The long click on the message row is what makes the toolbar's copy action visible; the
        // menu is then driven by item id rather than through views.
        rowWith(messages, "Why was the price raised?").performLongClick();
        Menu menu = ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_copy).isVisible());
        menu.performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the prefix is compared because the copied text goes on past the opening parenthesis
        // with content the test does not pin down.
        assertTrue(copied, copied.startsWith("Customer support: Why was the price raised? ("));

        menu.performIdentifierAction(R.id.action_service_info, 0);
        Activity details = next();
        assertTrue(details instanceof RequestDetailsActivity);
        waitFor(() -> shown(details).contains("# 1031"));
    }

    /** Paging shows every ticket once; an empty last page ends it; a refresh pages again. */
    @Test
    public void pagingShowsEveryTicketOnceAndAgainAfterRefresh() {
        // With one item per page the server's paging gives pages = (3 + 1 - 1) / 1 = 3, so
        // reaching three rows takes three page loads.
        server.state().addProperty("per_page", 1);
        Activity main = openTicketsTab();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The condition is never true, so this waits the full 500 before the rows are checked for
        // duplicates.
        Host.idleUntil(() -> false, 500);
        assertThreeTicketsShown(main);

        // A second pass must again end with exactly three rows, so a refresh that appended to the
        // old rows instead of replacing them would fail.
        ticketsFragment(main).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Host.idleUntil(() -> false, 500);
        assertThreeTicketsShown(main);
    }

    /** After a failed load the spinner goes and a refresh loads the tickets. */
    @Test
    public void failedLoadStopsTheSpinnerAndRefreshLoadsAgain() {
        // With no tickets array, the server's ticket lookup throws and the call is answered with a
        // 500 error. The array is kept so it can be put back.
        JsonArray tickets = server.state().remove("tickets").getAsJsonArray();
        Activity main = openTicketsTab();
        View spinner = main.findViewById(R.id.progress_bar);
        waitFor(() -> spinner.getVisibility() == View.GONE);

        // Putting the same array back restores the tickets, so the refresh below can succeed.
        server.state().add("tickets", tickets);
        ticketsFragment(main).onRefresh();
        waitFor(() -> shown(main).contains("# 1021"));
    }

    /** A reply the server refuses and a ticket that fails to load stop their spinners and say why. */
    @Test
    public void refusedReplyAndFailedLoadShowTheError() {
        Activity main = openTicketsTab();
        waitFor(() -> shown(main).contains("# 1021"));
        Activity chat = openTicket(main, "# 1021");
        waitFor(() -> shown(chat).contains("Sorry, traffic delayed us."));
        // Status 20 closes the ticket after its chat has opened, so the send button still works
        // but the server answers with "This ticket is closed."
        record("tickets", 1).addProperty("status", 20);
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("We will call the customer.");
        input.getButton().performClick();
        waitFor(() -> shown(chat).contains("This ticket is closed."));
        assertNoSpinner();

        // With the ticket removed from the state, reopening it from the list that main still shows
        // gets a 404 "Ticket #1 was not found."
        server.state().getAsJsonArray("tickets").remove(record("tickets", 1));
        Activity again = openTicket(main, "# 1021");
        waitFor(() -> shown(again).contains("Ticket #1 was not found."));
        // By the time the error text shows, the load's spinner must already be gone, so its
        // visibility is read directly rather than waited for.
        assertEquals(View.GONE, again.findViewById(R.id.progress_bar).getVisibility());
    }

    private static Activity openTicketsTab() {
        Activity main = signIn("admin", "admin123");
        main.findViewById(R.id.navigation_my_tickets).performClick();
        return main;
    }

    private static Activity openTicket(Activity screen, String requestNumber) {
        rowWith(screen.findViewById(R.id.recycler_view), requestNumber).performClick();
        Activity chat = next();
        assertTrue(chat instanceof TicketsChatActivity);
        return chat;
    }

    private static void assertThreeTicketsShown(Activity main) {
        String screen = shown(main);
        for (String number : new String[]{"# 1011", "# 1021", "# 1031"}) {
            assertTrue(screen, screen.contains(number));
            // The first and last index are equal only when a number occurs once, so a ticket added
            // twice by paging or by a refresh fails here.
            assertEquals(screen, screen.indexOf(number), screen.lastIndexOf(number));
        }
        assertFalse(screen, screen.contains("There are no tickets."));
    }

    private static TicketsFragment ticketsFragment(Activity main) {
        // Throwing AssertionError makes a missing tab fail the test like any other assertion.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TicketsFragment) {
                return (TicketsFragment) f;
            }
        }
        throw new AssertionError("no tickets tab");
    }

}
