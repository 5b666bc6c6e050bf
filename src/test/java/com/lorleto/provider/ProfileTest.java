/*
 * Exercises the profile tab of the provider app: the rating and weekly availability an admin sees,
 * what a staff user lacks, the admin-only lists behind profile entries, account switching,
 * language change, the update check and sign-out. Each test first signs in through openProfile.
 * openAdminList builds on it to reach a list screen, and choose presses an item of the dialog that
 * alert waits for. Tests read and change the shared server state and the values kept in Prefs. The
 * @After method clears a static field of CurrencyFormat so a language chosen in one test does not
 * reach the next.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorleto.provider.adapter.ProvidedServicesAdapter;
import com.lorleto.provider.models.ProvidedService;
import com.lorleto.provider.models.User;
import com.lorleto.provider.ui.activities.LaunchActivity;
import com.lorleto.provider.ui.activities.LoginActivity;
import com.lorleto.provider.ui.activities.MainActivity;
import com.lorleto.provider.ui.activities.ProvidedServicesActivity;
import com.lorleto.provider.ui.activities.ViewPersonnelActivity;
import com.lorleto.provider.utils.CurrencyFormat;
import com.lorleto.provider.utils.Prefs;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apphost.Host;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static com.lorleto.provider.HomeListsTest.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile tab and what it opens. */
public class ProfileTest extends AppTestSupport {

    /**
     * Returns the main activity only after its visible text contains the login name, so callers
     * can look up profile views and click them straight away.
     */
    private static Activity openProfile(String user, String password) {
        Activity main = signIn(user, password);
        main.findViewById(R.id.navigation_profile).performClick();
        waitFor(() -> shown(main).contains(user));
        return main;
    }

    /** Opens the screen an admin's profile entry leads to and lays out its list once it holds the rows. */
    private static Activity openAdminList(int entryId, Class<? extends Activity> screenType, int rows) {
        // The admin login is fixed here, so this helper only suits entries that the admin profile
        // offers.
        openProfile("admin", "admin123").findViewById(entryId).performClick();
        Activity screen = next();
        // Checking the class makes a test fail here, with a clear message, if the entry opens some
        // other screen.
        assertEquals(screenType, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The row count must be reached before layout, because laying out a list that is still
        // empty attaches no children, and callers then read rows by child index.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        layOut(list);
        return screen;
    }

    private static void layOut(RecyclerView list) {
        // A spec of 0 has mode UNSPECIFIED and size 0. The layout then gives the list a tall 1000
        // by 3000 pixel box, so the rows that tests read by index are attached as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    /** The alert the app shows next (not its loading spinner). */
    private static AlertDialog alert() {
        waitFor(() -> Host.dialog() instanceof AlertDialog);
        return (AlertDialog) Host.dialog();
    }

    private static void choose(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // The row view is built from the adapter rather than taken from the dialog list's
        // children, so the click does not depend on the dialog's list having been laid out.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        // The condition never holds, so the call ends only on its bound of 0. It is used here to
        // let the work queued by the click run before the caller continues.
        Host.idleUntil(() -> false, 0);
    }

    @Test
    public void profileShowsUserScheduleAndRating() {
        // Each schedule entry is day_hour, and entries are joined by colons. Hours that follow one
        // another on a day merge into one range that ends an hour after the last hour. For
        // example, 0_9, 0_10 and 0_11 give Monday 9:00 - 12:00; 1_9 and 1_14 give two Tuesday
        // ranges; 2_14 and 2_15 give Wednesday 14:00 - 16:00.
        record("users", 1).addProperty("schedule", "0_9:0_10:0_11:1_9:1_10:1_14:2_14:2_15:3_9:4_10:5_11");
        Activity main = openProfile("admin", "admin123");
        MaterialRatingBar bar = main.findViewById(R.id.rating_bar);
        // The bar becomes visible only once the rating has arrived, so the test waits for that
        // before it reads the value.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(4.5f, bar.getRating(), 0.01f);
        String screen = shown(main);
        assertTrue(screen, screen.contains("4.5"));
        assertTrue(screen, screen.contains("Monday\n  9:00 - 12:00"));
        assertTrue(screen, screen.contains("Tuesday\n  9:00 - 10:00, 14:00 - 15:00"));
        assertTrue(screen, screen.contains("Wednesday\n  14:00 - 16:00"));
        // Day 0 is Monday, as the assertions above show, and no entry uses Sunday, so no Sunday
        // line appears.
        assertFalse(screen, screen.contains("Sunday"));
        assertTrue(screen, screen.contains("Personnel"));
    }

    @Test
    public void personnelSeeNoScheduleNorPersonnel() {
        Activity main = openProfile("staff", "staff123");
        String screen = shown(main);
        assertFalse(screen, screen.contains("Availability"));
        assertFalse(screen, screen.contains("Personnel"));
        // For a staff user the rating entry stays in the layout but is disabled.
        assertFalse(main.findViewById(R.id.btn_view_rating).isEnabled());
    }

    @Test
    public void providedServicesShowTheirRatings() {
        Activity services = openAdminList(R.id.btn_view_rating, ProvidedServicesActivity.class, 5);
        RecyclerView list = services.findViewById(R.id.recycler_view);
        String screen = shown(services);
        assertTrue(screen, screen.contains("AC maintenance") && screen.contains("Sofa cleaning"));
        // Child indexes match adapter positions here because openAdminList laid the list out and
        // nothing has scrolled it.
        MaterialRatingBar first = list.getChildAt(0).findViewById(R.id.rating_bar);
        MaterialRatingBar second = list.getChildAt(1).findViewById(R.id.rating_bar);
        MaterialRatingBar third = list.getChildAt(2).findViewById(R.id.rating_bar);
        assertEquals(4.5f, first.getRating(), 0.01f);
        assertEquals(5f, second.getRating(), 0.01f);
        assertEquals(0f, third.getRating(), 0.01f);
    }

    /** A row whose rating did not parse gets its rating bar back when it shows a rating again. */
    @Test
    public void recycledServiceRowShowsItsRatingBarAgain() {
        Activity main = openProfile("admin", "admin123");
        main.findViewById(R.id.btn_view_rating).performClick();
        RecyclerView list = next().findViewById(R.id.recycler_view);
        List<ProvidedService> rows = new ArrayList<>();
        // Replacing the screen's adapter with one over a local list lets the test choose the
        // rating bound on each pass.
        ProvidedServicesAdapter adapter = new ProvidedServicesAdapter(list.getContext(), rows);
        list.setAdapter(adapter);
        View row = null;
        // The sequence puts n/a both before and after 4.0, so the same row must hide its bar, show
        // it again, and then hide it again.
        for (String rating : new String[]{"n/a", "4.0", "n/a", ""}) {
            rows.clear();
            rows.add(new Gson().fromJson("{\"title\": \"Plumbing\", \"rating\": \"" + rating + "\"}", ProvidedService.class));
            adapter.notifyDataSetChanged();
            layOut(list);
            if (row != null) {
                // After the first pass the row must be the same view object. This shows the row
                // was rebound rather than created anew; without this check, the visibility test
                // would not exercise recycling.
                assertEquals(row, list.getChildAt(0));
            }
            row = list.getChildAt(0);
            // The rating is the failure message, so a failing assertion names the pass that broke.
            assertEquals(rating, rating.equals("n/a") ? View.INVISIBLE : View.VISIBLE,
                    row.findViewById(R.id.rating_bar).getVisibility());
        }
    }

    /** A pull to refresh empties the shown list at once, so a scroll before the answer binds no dropped row. */
    @Test
    public void providedServicesScrollWhileRefreshing() {
        Activity services = openAdminList(R.id.btn_view_rating, ProvidedServicesActivity.class, 5);
        RecyclerView list = services.findViewById(R.id.recycler_view);
        // An exact 200-pixel-high box, unlike layOut's tall one, gives the later scroll room to
        // move rows in and out.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        pullToRefresh(services.getWindow().getDecorView());
        // The scroll comes after the refresh starts and before the reload answers, which is the
        // window the method's own comment describes.
        list.scrollBy(0, 1000);
        // The test passes if the scroll raises nothing and the list then fills back to the five
        // rows of the reload.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void personnelListsTheStaff() {
        Activity personnel = openAdminList(R.id.rl_personnel, ViewPersonnelActivity.class, 4);
        String screen = shown(personnel);
        assertTrue(screen, screen.contains("Omar Nasser") && screen.contains("Lina Farah"));
    }

    @Test
    public void switchingToAGroupAccountRestartsAsThatUser() {
        Activity main = openProfile("admin", "admin123");
        main.findViewById(R.id.rl_switch_account).performClick();
        AlertDialog accounts = alert();
        assertTrue(shown(main), shown(main).contains("Omar Nasser"));
        // Item 0 is the account the assertion above found listed; picking it leads to a
        // confirmation dialog.
        choose(accounts, 0);
        AlertDialog confirm = alert();
        assertTrue(shown(main), shown(main).contains("switch to the account Omar Nasser"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);

        // The switch restarts the app, first through LaunchActivity and then into a new
        // MainActivity.
        assertTrue(next() instanceof LaunchActivity);
        Activity staffMain = next();
        assertTrue(staffMain instanceof MainActivity);
        User user = new Gson().fromJson(Prefs.getString("provider_user"), User.class);
        assertEquals("staff", user.getName());
        // The new access token must already appear in the server's tokens map, holding 3. This
        // shows the server issued the token for the chosen account.
        assertEquals(3, server.state().getAsJsonObject("tokens").get(user.getAccessToken()).getAsInt());
        // The staff build of the main screen has no my-tickets tab, so its view is not found.
        assertNull(staffMain.findViewById(R.id.navigation_my_tickets));
    }

    @Test
    public void changingLanguageRestartsInArabic() {
        Activity main = openProfile("admin", "admin123");
        main.findViewById(R.id.rl_change_language).performClick();
        choose(alert(), 0);
        // Picking item 0 must not restart anything within 500 ms. Only item 1 below changes the
        // language.
        assertNull(Host.nextStarted(500));
        main.findViewById(R.id.rl_change_language).performClick();
        choose(alert(), 1);
        assertEquals("ar", Prefs.getString("provider_language"));

        assertTrue(next() instanceof LaunchActivity);
        Activity arabicMain = next();
        assertTrue(arabicMain instanceof MainActivity);
        // Text in Arabic on the home screen, and then on the profile tab, shows the restart
        // applied the stored language.
        waitFor(() -> shown(arabicMain).contains("جديد"));
        arabicMain.findViewById(R.id.navigation_profile).performClick();
        waitFor(() -> shown(arabicMain).contains("الموظفون"));
    }

    /** The app's language lives on in CurrencyFormat as in a running process; later tests start afresh. */
    @After
    public void forgetTheAppLanguage() throws ReflectiveOperationException {
        // The field is static, so the instance argument to set is null, and the second null clears
        // the stored locale.
        Field locale = CurrencyFormat.class.getDeclaredField("locale");
        locale.setAccessible(true);
        locale.set(null, null);
    }

    @Test
    public void checkForUpdateSaysWhetherOneIsAvailable() {
        Activity main = openProfile("admin", "admin123");
        main.findViewById(R.id.rl_check_for_update).performClick();
        AlertDialog none = alert();
        assertTrue(shown(main), shown(main).contains("You are using the latest version"));
        click(none, DialogInterface.BUTTON_POSITIVE);

        // Raising latest_build to 12 makes the next check report an update, so 12 is newer than
        // the build the app reports.
        server.state().getAsJsonObject("version").addProperty("latest_build", 12);
        main.findViewById(R.id.rl_check_for_update).performClick();
        AlertDialog update = alert();
        assertTrue(shown(main), shown(main).contains("A new version"));
        click(update, DialogInterface.BUTTON_POSITIVE);
        // Confirming the update dialog starts a view intent; the test checks its data string.
        assertEquals("https://example.com/provider-app", Host.nextStarted(1000).getDataString());
    }

    @Test
    public void signingOutDropsTheTokenAndReturnsToLogin() {
        Activity main = openProfile("admin", "admin123");
        // The token is read before signing out so that the server can be checked for it
        // afterwards.
        String token = new Gson().fromJson(Prefs.getString("provider_user"), User.class).getAccessToken();
        main.findViewById(R.id.rl_logout).performClick();
        click(alert(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(next() instanceof LaunchActivity);
        assertTrue(next() instanceof LoginActivity);
        // The server must have removed this token from its map, not merely have the app forget it.
        assertFalse(server.state().getAsJsonObject("tokens").has(token));
    }
}
