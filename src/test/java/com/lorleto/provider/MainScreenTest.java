/*
 * Checks the main screen's bottom tabs and search. An admin whose agent is internal gets five
 * tabs, staff get three ending with Profile, and the home fragment instance survives a tab switch.
 * Back closes an open search before it leaves the screen, and at the root it finishes main. Search
 * by order code opens a known order's details and shows the server's message for an unknown one,
 * and it is offered on the home tab only. current reads the fragment that occupies the container.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorleto.bottombar.BottomBar;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.ui.fragments.CalendarFragment;
import com.lorleto.provider.ui.fragments.HomeFragment;
import com.lorleto.provider.ui.fragments.ProfileFragment;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.MaterialSearchView;

import org.junit.Test;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, stacks and back, and the search by order code. */
public class MainScreenTest extends AppTestSupport {

    @Test
    public void adminGetsFiveTabsThatKeepTheirPagesAndBackLeavesAtTheRoot() {
        // Marking the agent internal is expected to set the is_internal_provider preference once
        // the agent data loads.
        server.state().getAsJsonObject("agent").addProperty("is_internal", true);
        Activity main = signIn("admin", "admin123");
        BottomBar bar = (BottomBar) main.findViewById(R.id.bottomBar);
        assertEquals(5, bar.getChildCount());
        assertTrue(shown(main).contains("Home\n  Calendar\n  Notifications\n  Tickets\n  Profile"));
        waitFor(() -> Prefs.getBoolean("is_internal_provider"));

        Fragment home = current(main);
        assertTrue(home instanceof HomeFragment);
        bar.getChildAt(1).performClick();
        assertTrue(current(main) instanceof CalendarFragment);
        bar.getChildAt(0).performClick();
        // assertSame shows that returning to Home reuses the same fragment instance, so the tab
        // keeps its page.
        assertSame(home, current(main));
        waitFor(() -> shown(main).contains("# 1001"));

        main.onBackPressed();
        // Back on the root of the home tab finishes main instead of popping anything.
        assertTrue(main.isFinishing());
    }

    @Test
    public void personnelGetsThreeTabsEndingWithProfile() {
        Activity main = signIn("staff", "staff123");
        BottomBar bar = (BottomBar) main.findViewById(R.id.bottomBar);
        assertEquals(3, bar.getChildCount());
        bar.getChildAt(2).performClick();
        // For staff, the third and last tab is Profile.
        assertTrue(current(main) instanceof ProfileFragment);
    }

    @Test
    public void searchOpensAKnownOrderAndShowsTheServersMessageForAnUnknownOne() {
        Activity main = signIn("admin", "admin123");
        MaterialSearchView search = (MaterialSearchView) main.findViewById(R.id.search_view_holder);

        search(main, "9999");
        waitFor(() -> shown(main).contains("No order matches \"9999\"."));
        // The unknown code's message comes from the server, and its dialog is dismissed before the
        // next step.
        dialog().dismiss();

        // back closes an open search before anything else
        shadowOf(main).clickMenuItem(R.id.action_search);
        // With the search open, back only closes the search, so main must not finish.
        main.onBackPressed();
        assertFalse(search.isShown());
        assertFalse(main.isFinishing());

        search(main, "1001");
        Intent details = Host.nextStarted(5000);
        assertEquals(RequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1001L, details.getLongExtra("service_request_id", 0));

        // search is offered on the home tab only
        ((BottomBar) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // After moving to the calendar tab, the search menu item is hidden.
        waitFor(() -> !((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
    }

    private static Fragment current(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
