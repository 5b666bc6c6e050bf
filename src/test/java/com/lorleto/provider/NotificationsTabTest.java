/*
 * Checks the admin's notifications tab. Page 1 holds notices 101 to 105, reaching its end loads
 * page 2 (106 and 107), and paging then stops at 7 rows. A tap on a row routes by notice type: to
 * the order's details, to the ticket's chat or to the order's comments. openNotifications signs
 * in, opens the tab and waits for the first notice.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.lorleto.provider.ui.activities.RequestCommentsActivity;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.ui.activities.TicketsChatActivity;

import org.junit.Test;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The admin's notifications tab. */
public class NotificationsTabTest extends AppTestSupport {

    @Test
    public void noticesPageToTheEndAndARowOpensItsOrder() {
        Activity main = openNotifications();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Page 1 holds 101-105; reaching its end loads page 2 (106, 107), and paging stops there.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        waitFor(() -> shown(main).contains("A ticket was opened on an order."));
        // Idles 500 ms after page 2 so that a wrongly requested page 3 would have time to add
        // rows, and the count must still be 7.
        Host.idleUntil(() -> false, 500);
        assertEquals(7, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitFor(() -> texts(list).contains("You have a new AC maintenance order."));
        rowWith(list, "You have a new AC maintenance order.").performClick();
        Activity details = next();
        assertTrue(details instanceof RequestDetailsActivity);
        // The opened details must load the order, which shows its customer name.
        waitFor(() -> shown(details).contains("Ahmed Ali"));
    }

    /** 50/60/80 open the ticket's chat, 70 the order's comments (30/40 open the order, above). */
    @Test
    public void aTapRoutesByType() {
        Activity main = openNotifications();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // Rows 3, 5 and 6: notices 104 (type 50), 106 (70), 107 (80).
        Object[][] routes = {
                {3, "Support replied to a ticket.", TicketsChatActivity.class, "Sorry, traffic delayed us."},
                {5, "Support commented on an order.", RequestCommentsActivity.class, "Please bring a ladder"},
                {6, "A ticket was opened on an order.", TicketsChatActivity.class, "# 1011"},
        };
        // Each route row holds a row position, the row's text, the expected activity class and a
        // text that screen must show.
        for (Object[] route : routes) {
            list.scrollToPosition((Integer) route[0]);
            // Scrolling alone may not bind the row at once, so the wait lasts until its text is on
            // screen before the click.
            waitFor(() -> texts(list).contains((String) route[1]));
            rowWith(list, (String) route[1]).performClick();
            Activity opened = next();
            assertEquals(route[2], opened.getClass());
            waitFor(() -> shown(opened).contains((String) route[3]));
        }
    }

    private static Activity openNotifications() {
        Activity main = signIn("admin", "admin123");
        main.findViewById(R.id.navigation_notifications).performClick();
        waitFor(() -> shown(main).contains("You have a new AC maintenance order."));
        return main;
    }
}
