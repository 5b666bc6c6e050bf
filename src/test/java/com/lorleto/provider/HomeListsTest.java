/*
 * Checks the three home pages of the signed-in main screen against the test server: 0 unaccepted,
 * 1 confirmed and 2 running. Each test drives the app the way a user would, by scrolling, pulling
 * to refresh, tapping rows, selecting tabs and pressing Retry. Between steps it edits the server's
 * stored orders or state, so the next load must pick up the change. page reaches a fragment's view
 * through the pager adapter, and list takes that view's RecyclerView. scrollUntil and all scroll
 * by offsets far larger than any list, so a single call reaches an end. all then gathers header
 * titles and order numbers in on-screen order.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorleto.provider.adapter.ViewPagerAdapter;
import com.lorleto.provider.ui.activities.MainActivity;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home pages, their sections, badges, paging, refresh and retry. */
public class HomeListsTest extends AppTestSupport {

    @Test
    public void homeShowsThreeBadgedPagesInSectionsAndARowOpensDetails() {
        Activity main = signIn("admin", "admin123");
        // The running page is checked only for the prefix "# 10", so any listed order number that
        // begins with 10 satisfies the wait.
        waitFor(() -> texts(page(main, 0)).contains("# 1001") && texts(page(main, 1)).contains("# 1011")
                && texts(page(main, 2)).contains("# 10"));
        // The whole tab strip text is compared, so the number after each title must match exactly;
        // 8 matches the eight unaccepted orders that pagesLoadMoreUntilTheEndAndAgainAfterARefresh
        // scrolls through.
        waitFor(() -> texts(main.findViewById(R.id.sliding_tabs)).equals("Unaccepted 8 Confirmed 7 Running 3"));
        assertTrue(texts(page(main, 0)).contains("Waiting for acceptance"));

        rowWith(list(main, 0), "# 1001").performClick();
        Intent details = Host.nextStarted(5000);
        assertEquals(RequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1001L, details.getLongExtra("service_request_id", 0));

        // a change made on the details screen shows in the list on return
        order(1001).addProperty("status", 30);
        // Hands main a RESULT_OK for the started details intent, as if the details screen had
        // closed; the wait after it expects page 0 to reload and drop order 1001, whose stored
        // status is now 30.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
        waitFor(() -> !texts(page(main, 0)).contains("# 1001"));
    }

    @Test
    public void pagesLoadMoreUntilTheEndAndAgainAfterARefresh() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 1)).contains("# 1011"));

        // unaccepted: page 2 goes into its sections; no footer stays once all 8 are held
        RecyclerView unaccepted = list(main, 0);
        // The unaccepted page has eight orders and page 1 lacks 1008, so scrolling must trigger
        // the next page before 1008 can appear.
        scrollUntil(unaccepted, () -> all(unaccepted).contains("# 1008"));
        // 1008 comes from the second page but sits inside the existing "Waiting for acceptance"
        // section, after 1003, instead of starting a new group at the end.
        assertEquals("Waiting for acceptance # 1001 # 1002 # 1003 # 1008"
                + " Price approval by customer # 1005 New opportunities # 1004"
                + " Rescheduling approval by customer # 1007 Rescheduling approval by provider # 1006",
                all(unaccepted));
        // 5 section headers plus 8 orders gives 13 adapter items, so no load-more row is left once
        // the last page is in.
        assertEquals(5 + 8, unaccepted.getAdapter().getItemCount());

        RecyclerView confirmed = list(main, 1);
        // Counts the '#' marks, one per order: "# 1011 # 1012" splits into "", " 1011 ", " 1012",
        // which is 3 parts, and 3 - 1 gives 2 orders.
        scrollUntil(confirmed, () -> all(confirmed).split("#").length - 1 == 7);
        pullToRefresh(page(main, 1));
        // 1017 is reached only by paging, so its absence shows the refresh restarted the list at
        // page 1; the next scroll must page back up to all 7.
        waitFor(() -> !all(confirmed).contains("# 1017"));
        scrollUntil(confirmed, () -> all(confirmed).split("#").length - 1 == 7);
    }

    /** A page with more after it lists its last order too: the load-more row follows it. */
    @Test
    public void aPageWithMoreAfterItShowsItsLastOrder() {
        // the server fails page 2 of the confirmed orders, so page 1 (1011-1015) keeps its load-more row
        order(1017).remove("payment_type");
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 1)).contains("# 1011"));
        // The no-connection view appears inside the list once the page 2 load fails, which marks
        // the point where paging stopped.
        scrollUntil(list(main, 1), () -> page(main, 1).findViewById(R.id.view_no_connection).isShown());
        assertTrue(texts(page(main, 1)).contains("# 1015"));
    }

    /** Selecting a page loads it again, so it shows what changed meanwhile. */
    @Test
    public void selectingAPageReloadsIt() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 1)).contains("# 1011"));
        // Only the server's copy of 1001 changes, so the confirmed page shows it only if selecting
        // the tab starts a fresh load.
        order(1001).addProperty("status", 30);
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        waitFor(() -> texts(page(main, 1)).contains("# 1001"));
    }

    @Test
    public void aFailedRefreshOffersRetry() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 0)).contains("# 1001"));
        // With per_page removed from the server state, the next load is expected to fail, which
        // brings up the no-connection view.
        server.state().remove("per_page");
        pullToRefresh(page(main, 0));
        View noConnection = page(main, 0).findViewById(R.id.view_no_connection);
        waitFor(noConnection::isShown);
        // Both the progress bar and the pull-to-refresh spinner must be stopped after the failure,
        // not just one of them.
        assertFalse(page(main, 0).findViewById(R.id.progress_bar).isShown());
        assertFalse(((SwipeRefreshLayout) page(main, 0).findViewById(R.id.swipe_to_refresh)).isRefreshing());

        // per_page is restored so loads succeed again, and 1001 leaves the unaccepted page; seeing
        // 1002 without 1001 proves that Retry fetched fresh data.
        server.state().addProperty("per_page", 5);
        order(1001).addProperty("status", 30);
        noConnection.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> texts(page(main, 0)).contains("# 1002") && !texts(page(main, 0)).contains("# 1001"));
        assertFalse(noConnection.isShown());
    }

    /** A load made offline does not hold the page: back online, Retry lists its orders. */
    @Test
    public void retryAfterAnOfflineRefreshListsThePage() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 0)).contains("# 1001"));
        // The original mobile NetworkInfo is kept so that it can be put back after the offline
        // pull.
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Robolectric's shadow now reports the mobile network as disconnected, so the pull below
        // runs as an offline load.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        pullToRefresh(page(main, 0));
        View noConnection = page(main, 0).findViewById(R.id.view_no_connection);
        waitFor(noConnection::isShown);
        // The offline load leaves the page without its earlier rows, not with the stale first
        // page.
        assertFalse(texts(page(main, 0)).contains("# 1001"));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        noConnection.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> texts(page(main, 0)).contains("# 1001"));
    }

    /** A pull while the next page loads is dropped: the list keeps its first page and goes on to the end. */
    @Test
    public void aPullWhileTheNextPageLoadsKeepsTheList() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 1)).contains("# 1011"));
        RecyclerView confirmed = list(main, 1);
        synchronized (server) {
            // the server answers no call until the block ends, so the next page is still loading
            confirmed.scrollBy(0, 1000000);
            pullToRefresh(page(main, 1));
        }
        // Once the lock is released, the dropped pull must not have reset or emptied the list, and
        // paging must still reach all 7 orders.
        scrollUntil(confirmed, () -> all(confirmed).split("#").length - 1 == 7);
    }

    /** Back on the home tab, and after the system rebuilds the screen, the pages list from their first page. */
    @Test
    public void returningAndRecreatedPagesListFromTheFirstPage() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> texts(page(main, 1)).contains("# 1011"));
        scrollUntil(list(main, 1), () -> all(list(main, 1)).split("#").length - 1 == 7);
        main.findViewById(R.id.navigation_calendar).performClick();
        // Runs the app for 300 ms with a condition that never holds, giving the tab switch time to
        // settle.
        Host.idleUntil(() -> false, 300);
        main.findViewById(R.id.navigation_home).performClick();
        Host.idleUntil(() -> false, 300);
        scrollUntil(list(main, 1), () -> all(list(main, 1)).split("#").length - 1 == 7);

        // A second MainActivity is built directly, without signing in again, so it starts from the
        // session that signIn stored.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> texts(page(controller.get(), 1)).contains("# 1011"));
        // recreate destroys and rebuilds the activity as the system would, and page 1 must then
        // load its first page again.
        controller.recreate();
        waitFor(() -> texts(page(controller.get(), 1)).contains("# 1011"));
    }

    /** A row that turns free of charge no longer shows the payment type of the row it reuses. */
    @Test
    public void aFreeRowShowsNoPaymentType() {
        Activity main = signIn("admin", "admin123");
        // Waiting for "(Card)" on both pages first ensures that rows already bound with a payment
        // type exist to be reused.
        waitFor(() -> texts(page(main, 0)).contains("(Card)") && texts(page(main, 1)).contains("(Card)"));
        order(1001).addProperty("free_of_charge", 1);
        order(1011).addProperty("free_of_charge", 1);
        pullToRefresh(page(main, 0));
        pullToRefresh(page(main, 1));
        // Each pair holds a page index and the order on it that was made free of charge.
        for (int[] shown : new int[][]{{0, 1001}, {1, 1011}}) {
            waitFor(() -> texts(page(main, shown[0])).matches(".*# " + shown[1] + " .* Free of charge .*"));
            TextView paymentType = (TextView) rowWith(list(main, shown[0]), "# " + shown[1]).findViewById(R.id.tv_payment_type);
            // After trimming, the payment type view must be empty, not still holding the reused
            // row's "(Card)".
            assertEquals("", paymentType.getText().toString().trim());
        }
    }

    // --- helpers ---------------------------------------------------------------------------

    /** The view of a home page (0 unaccepted, 1 confirmed, 2 running). */
    private static View page(Activity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getFragment(index).getView();
    }

    /**
     * The page's RecyclerView, found through page, so index follows the same 0, 1, 2 order.
     */
    private static RecyclerView list(Activity main, int index) {
        return (RecyclerView) page(main, index).findViewById(R.id.recycler_view);
    }

    /** The user's pull on the page: the refresh listener the app set. */
    static void pullToRefresh(View page) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.swipe_to_refresh);
        try {
            // setRefreshing(true) on SwipeRefreshLayout does not notify its listener, so the
            // listener stored in the private mListener field is read by reflection and called
            // directly. If that field is missing, the test fails with an IllegalStateException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrolls the list to its end until the condition holds. */
    private static void scrollUntil(RecyclerView list, BooleanSupplier condition) {
        // Each poll first scrolls far past the end, so every check sees the list after a fresh
        // scroll to the bottom, which is what brings in the next page.
        waitFor(() -> {
            list.scrollBy(0, 1000000);
            return condition.getAsBoolean();
        });
    }

    /** Header titles and order numbers of all the rows, scrolled through from the top. */
    private static String all(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Starts from the top and idles with a zero allowance so that the jump is laid out before
        // any child is read.
        list.scrollBy(0, -1000000);
        Host.idleUntil(() -> false, 0);
        // Capped at 100 half-screen steps, so a list that never reaches its last item still ends
        // the loop.
        for (int step = 0; step < 100; step++) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                children.add(list.getChildAt(i));
            }
            // RecyclerView's child order need not match screen order, so children are sorted by
            // their top edge.
            children.sort(Comparator.comparingInt(View::getTop));
            for (View child : children) {
                TextView header = (TextView) child.findViewById(R.id.tv_header_section_title);
                TextView number = (TextView) child.findViewById(R.id.tv_service_request_id);
                String text = header != null ? header.getText().toString() : number != null ? number.getText().toString() : "";
                // Padding with spaces makes the match whole-word: "# 100" is not taken as already
                // present inside "# 1001". Rows seen again in the overlap of two steps are
                // skipped.
                if (!text.isEmpty() && !(" " + out + " ").contains(" " + text + " ")) {
                    out.append(out.length() > 0 ? " " : "").append(text);
                }
            }
            // Stops when the last visible child is the adapter's last item, or when nothing is
            // shown at all.
            if (children.isEmpty() || list.getChildAdapterPosition(children.get(children.size() - 1)) == list.getAdapter().getItemCount() - 1) {
                break;
            }
            // Scrolling half a screen keeps consecutive steps overlapping, so no row falls between
            // two reads.
            list.scrollBy(0, list.getHeight() / 2);
        }
        return out.toString();
    }
}
