/*
 * Checks the request details screen and what it leads to: the loaded fields, the image viewer with
 * zoom and paging, the promo code lookup, the dial, maps and share intents, a retry after a failed
 * load, and the personnel strip with its add screen. open, returnResult and tapRow are also used
 * by RequestActionsTest. The private helpers build touch gestures: touch and pinchTouch make
 * MotionEvents stamped from the shared time counter, so each event is later than the one before.
 * pinch, drag and tap feed such events to a view, while page and scale read the viewer's visible
 * page and its zoom.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lorleto.provider.ui.activities.AddPersonnelActivity;
import com.lorleto.provider.ui.activities.ImageViewActivity;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.views.ZoomImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import apphost.Host;

import static com.lorleto.provider.RequestActionsTest.assertNoSpinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A request's details, images, promo code, phone, map and shared location, and its personnel. */
public class RequestDetailsTest extends AppTestSupport {

    @Test
    public void homeRowShowsTheOrderAndItsTappedImage() {
        Activity main = signIn("admin", "admin123");
        waitFor(() -> shown(main).contains("# 1001"));
        // The row is found by its exact text and clicked as a whole row, the way a user taps it.
        tapRow(main, "# 1001");
        Activity details = next();
        assertTrue(details instanceof RequestDetailsActivity);
        waitFor(() -> shown(details).contains("Ahmed Ali (ahmed.ali)"));
        String screen = shown(details);
        for (String text : new String[]{"AC maintenance", "AED 250.00", "(Card)", "+971501112233",
                "Units - 2 Type - Split", "Please call before arriving.", "Dubai\nMarina Heights\nFlat 1204\nAl Marsa Street",
                "Photos", "0\n  Comments", "Reschedule", "Actions"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }

        ((RecyclerView) details.findViewById(R.id.images_recycler_view)).getChildAt(1).performClick();
        Activity viewer = next();
        assertTrue(viewer instanceof ImageViewActivity);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** A pinch zooms the image; a zoomed image pans under a drag, a fitted one lets the pager turn. */
    @Test
    public void viewerZoomsAndSwipes() {
        Activity details = open(signIn("admin", "admin123"), 1001);
        ((RecyclerView) details.findViewById(R.id.images_recycler_view)).getChildAt(1).performClick();
        ViewPager pager = next().findViewById(R.id.viewpager);
        // The fitted scale is read only after the image has loaded, since an empty view has no
        // scale to compare against.
        waitFor(() -> page(pager).getDrawable() != null);
        ZoomImageView image = page(pager);
        float fitted = scale(image);

        // Spreading two fingers from 200 to 300 pixels apart must raise the scale by more than a
        // fifth.
        pinch(pager, 200, 300);
        assertTrue(scale(image) > fitted * 1.2f);
        // A zoomed image takes the drag as a pan, so the pager stays on page 1.
        drag(pager, 250);
        assertEquals(1, pager.getCurrentItem());

        tap(image);
        // Two taps in quick succession bring the image back to its fitted scale.
        tap(image);
        assertEquals(fitted, scale(image), 0.01f);
        // Now fitted, the image lets the pager take the drag to the right, which turns back to
        // page 0.
        drag(pager, 250);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void promoCodePhoneMapAndShare() {
        Activity details = open(signIn("admin", "admin123"), 1011);
        assertTrue(shown(details).contains("AED 225.00\n  (Card)\n  AED 25.0\n  View promo code"));
        // The saved codes are swapped for an empty array so the lookup finds nothing, then
        // restored for the second lookup.
        JsonElement codes = server.state().remove("promo_codes");
        server.state().add("promo_codes", new JsonArray());
        details.findViewById(R.id.btn_view_promo_code).performClick();
        waitFor(() -> shown(details).contains("Promo code not found."));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        server.state().add("promo_codes", codes);
        details.findViewById(R.id.btn_view_promo_code).performClick();
        waitFor(() -> shown(details).contains("The customer applied the promo code WELCOME20"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        details.findViewById(R.id.tv_phone_number).performClick();
        Intent dial = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // For a tel URI, the scheme-specific part is the number itself.
        assertEquals("+971501112233", dial.getData().getSchemeSpecificPart());

        details.findViewById(R.id.btn_open_in_maps).performClick();
        waitFor(() -> shown(details).contains("Google Maps not installed"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Until a package with this name is installed, the button only reports that the app is
        // missing. Installing it through the shadow package manager makes the button start an
        // intent aimed at it.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        details.findViewById(R.id.btn_open_in_maps).performClick();
        Intent map = Host.nextStarted(1000);
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?q=loc:25.2048,55.2708 (Ahmed Ali)", map.getDataString());

        details.findViewById(R.id.btn_share_location).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does.
        Intent share = Host.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Customer: Ahmed Ali\nPhone: +971501112233\nLocation: https://www.google.com/maps/dir/?api=1&destination=25.2048,55.2708",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A failed load takes the spinner away and offers Retry, which loads the order. */
    @Test
    public void aFailedLoadOffersRetry() {
        Activity main = signIn("admin", "admin123");
        // Renumbering the record makes loading order 1001 fail, which brings up the Retry dialog.
        order(1001).addProperty("id", 9001);
        Navigator.openRequestDetails(main, 1001);
        Activity details = next();
        waitFor(() -> shown(details).contains("Retry"));
        assertFalse(details.findViewById(R.id.progress_bar).isShown());
        // The record is found again by its new id and given back id 1001, so the retry can load
        // it.
        record("orders", 9001).addProperty("id", 1001);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(details).contains("Customer\n"));
    }

    /** An admin adds staff from the strip's add row; the strip shows them after. */
    @Test
    public void addedStaffShowInTheStrip() {
        Activity details = open(signIn("admin", "admin123"), 1011);
        RecyclerView strip = details.findViewById(R.id.personnel_recycler_view);
        // The strip holds two items before the add and three after it.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        tapRow(details, "Add personnel");
        Intent request = Host.nextStarted(5000);
        Activity add = Host.launch(request);
        assertTrue(add instanceof AddPersonnelActivity);
        waitFor(() -> shown(add).contains("Priya Menon"));
        tapRow(add, "Priya Menon");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(add).clickMenuItem(R.id.action_done);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(add::isFinishing);
        assertEquals("[\"3\",\"4\"]", order(1011).get("_team").toString());

        returnResult(add, details, request);
        waitFor(() -> strip.getAdapter().getItemCount() == 3);
        // Scrolling to position 2 lays out the new row, so its text becomes visible to shown.
        strip.scrollToPosition(2);
        waitFor(() -> shown(details).contains("Priya Menon"));
    }

    /**
     * A staff member's strip has no add row: adding from it keeps everyone already on the team
     * (the first assignee was once taken for the admin's add row and dropped).
     */
    @Test
    public void staffAddingKeepsTheWholeTeam() {
        Activity details = open(signIn("staff", "staff123"), 1021);
        waitFor(() -> shown(details).contains("Omar Nasser"));
        // A staff strip has no add row, so tapping an existing member opens the add screen.
        tapRow(details, "Omar Nasser");
        Activity add = next();
        waitFor(() -> shown(add).contains("Lina Farah"));
        assertTrue(shown(add).contains("Omar Nasser"));
        tapRow(add, "Lina Farah(Suggested)");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(add).clickMenuItem(R.id.action_done);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(add::isFinishing);
        // The team keeps members 3 and 4 and gains 6.
        assertEquals("[\"3\",\"4\",\"6\"]", order(1021).get("_team").toString());
    }

    /** An assignment the server refuses frees the screen and says why. */
    @Test
    public void refusedAssignmentShowsTheError() {
        Activity details = open(signIn("staff", "staff123"), 1021);
        waitFor(() -> shown(details).contains("Omar Nasser"));
        tapRow(details, "Omar Nasser");
        Activity add = next();
        waitFor(() -> shown(add).contains("Lina Farah"));
        tapRow(add, "Lina Farah(Suggested)");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Removing employee 6 from the server before saving makes the assignment fail with the
        // server's message.
        server.state().getAsJsonArray("employees").remove(record("employees", 6));
        shadowOf(add).clickMenuItem(R.id.action_done);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(add).contains("Unknown staff member 6."));
        assertNoSpinner();
        assertFalse(add.isFinishing());
    }

    // -------------------------------------------------------------------------------------------

    /** Opens the order's details the way the app's lists do. */
    static Activity open(Activity main, long id) {
        Navigator.openRequestDetails(main, id);
        Activity details = next();
        waitFor(() -> shown(details).contains("Customer\n"));
        return details;
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    static void returnResult(Activity finished, Activity caller, Intent request) {
        ShadowActivity result = shadowOf(finished);
        // The result is read from the shadow of the finished activity, which must not yet be
        // destroyed.
        assertFalse(finished.isDestroyed());
        // This delivers the result to the caller as if the finished activity had returned it.
        shadowOf(caller).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }

    /** Clicks the row of a list on screen that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no row " + text, view != null);
        // This climbs from the matched text to the direct child of a RecyclerView, which is the
        // row that is clicked. The text must therefore sit inside a list row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // The match is exact and only on a shown view, so a row that reads Lina Farah(Suggested)
        // must be asked for in full.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first and returns the first match in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ZoomImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The visible page is the child whose left edge equals the pager's horizontal scroll
            // offset.
            if (child.getLeft() == pager.getScrollX()) {
                return (ZoomImageView) child;
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static float scale(ZoomImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Index 0 of the nine matrix values is MSCALE_X, the horizontal scale.
        return values[0];
    }

    /**
     * This starts at the downTime of 1000 that every event is given and grows by 100 ms per event,
     * across gestures and across tests.
     */
    private static long time = 1000;

    private static void pinch(View view, float fromSpan, float toSpan) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The first finger goes down at the left end of the span. The second pointer's index, 1,
        // is packed into the action with ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - fromSpan / 2, y));
        view.dispatchTouchEvent(pinchTouch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, fromSpan));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps widen the span; from 200 to 300 they are 210, 220 and so on up to
            // 300.
            view.dispatchTouchEvent(pinchTouch(MotionEvent.ACTION_MOVE, x, y, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        view.dispatchTouchEvent(pinchTouch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, toSpan));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - toSpan / 2, y));
    }

    private static void drag(View view, float dx) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps of dx/10 each; a dx of 250 moves 25 pixels per step.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx * step / 10, y));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + dx, y));
        // Idling 500 ms lets the pager settle on a page before the caller reads it.
        Host.idleUntil(() -> false, 500);
    }

    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    private static MotionEvent touch(int action, float x, float y) {
        time += 100;
        // The arguments are downTime, eventTime, action, x, y and a metaState of 0.
        return MotionEvent.obtain(1000, time, action, x, y, 0);
    }

    private static MotionEvent pinchTouch(int action, float x, float y, float span) {
        time += 100;
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            pointers[i].id = i;
            // Pointer 0 sits half the span left of the center and pointer 1 half the span right of
            // it, so the pointers are exactly span apart.
            coords[i].x = x + (i == 0 ? -span : span) / 2;
            coords[i].y = y;
        }
        // This builds two pointers with x and y precision of 1 and every other field at 0.
        return MotionEvent.obtain(1000, time, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
