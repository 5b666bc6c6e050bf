/*
 * Drives the calendar tab on the signed-in main screen against the server's seeded orders: the
 * coloured markers drawn in today's cell, turning months, the list of a tapped day's orders and
 * opening one of them, the empty-day message, and a failed load. A day's cell is found by asking
 * the calendar view for the date at every pixel. Markers are read by drawing the view onto a
 * canvas that records circles instead of painting them. Each test signs in again, because the
 * server is reset before every test.
 */
package com.lorleto.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.views.calendar_view.CalendarView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The calendar tab. */
public class CalendarTabTest extends AppTestSupport {

    /**
     * MONTH must match the month title's format; DAY keys a date by day alone, in the same form as
     * the first ten characters of an order's selected_time.
     */
    private static final SimpleDateFormat MONTH = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Test
    public void marksOrderDaysByStateListsAChosenDayAndOpensARow() {
        Activity main = openCalendar();
        CalendarView calendar = main.findViewById(R.id.calendar_view);
        TextView month = main.findViewById(R.id.tv_month);
        Calendar day = Calendar.getInstance();
        // Today: 1001 new, 1011 confirmed, 1021 and 1022 running; each state has its colour.
        assertEquals(colors(main, R.color.pending_requests_indicator, R.color.accepted_requests_indicator,
                R.color.active_requests_indicator), markers(calendar, day.getTime()));

        // Going next and then previous must bring back the same title, and it leaves day on today
        // again before it moves to tomorrow.
        main.findViewById(R.id.btn_next).performClick();
        day.add(Calendar.MONTH, 1);
        assertEquals(MONTH.format(day.getTime()), month.getText().toString());
        main.findViewById(R.id.btn_previous).performClick();
        day.add(Calendar.MONTH, -1);
        assertEquals(MONTH.format(day.getTime()), month.getText().toString());

        // Tomorrow: 1002 new, 1012 confirmed, 1023 running.
        day.add(Calendar.DAY_OF_MONTH, 1);
        // When tomorrow falls in the next month, tapDay turns the calendar to that month first.
        tapDay(main, day.getTime());
        // The wait is on 1012 alone; once it appears, the day's other orders are expected already
        // shown and today's 1011 gone.
        waitFor(() -> shown(main).contains("# 1012"));
        assertTrue(shown(main).contains("# 1002") && shown(main).contains("# 1023"));
        assertFalse(shown(main).contains("# 1011"));

        // rowWith looks only at the rows currently attached to the events list.
        rowWith(main.findViewById(R.id.events), "# 1012").performClick();
        Activity details = next();
        assertTrue(details instanceof RequestDetailsActivity);
        waitFor(() -> shown(details).contains("John Smith"));
    }

    /** A day without orders shows the message, and its spinner stops. */
    @Test
    public void emptyDayShowsTheMessageAndStopsTheSpinner() {
        Activity main = openCalendar();
        Set<String> busy = new HashSet<>();
        // Every day that has at least one order, keyed by the date prefix of its selected_time.
        for (JsonElement o : server.state().getAsJsonArray("orders")) {
            busy.add(o.getAsJsonObject().get("selected_time").getAsString().substring(0, 10));
        }
        // Starts at the first of the current month and steps forward; if the free day lands in the
        // next month, tapDay turns to it.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (busy.contains(DAY.format(day.getTime()))) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        tapDay(main, day.getTime());
        waitFor(() -> shown(main).contains("There are no requests scheduled on "
                + new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(day.getTime())));
        // No order row may show, since each seeded order's number starts with 10.
        assertFalse(shown(main).contains("# 10"));
        assertEquals(View.GONE, main.findViewById(R.id.services_progress_bar).getVisibility());
    }

    /** A failed load takes the spinner away and says so. */
    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() {
        // With payment_labels gone from the server's state, the tab's load fails.
        server.state().remove("payment_labels");
        Activity main = signIn("admin", "admin123");
        main.findViewById(R.id.navigation_calendar).performClick();
        waitFor(() -> shown(main).contains("Something went wrong"));
        // Searching from the scroll view's parent keeps the progress_bar lookup inside the
        // calendar tab.
        View calendarTab = (View) main.findViewById(R.id.nested_scroll_view).getParent();
        assertEquals(View.GONE, calendarTab.findViewById(R.id.progress_bar).getVisibility());
    }

    private static Activity openCalendar() {
        Activity main = signIn("admin", "admin123");
        main.findViewById(R.id.navigation_calendar).performClick();
        waitFor(() -> shown(main).contains("# 1011"));
        return main;
    }

    /** Taps the day's cell, turning to its month first when another is shown. */
    private static void tapDay(Activity main, Date date) {
        CalendarView calendar = main.findViewById(R.id.calendar_view);
        Calendar shownMonth = Calendar.getInstance();
        shownMonth.setTime(calendar.getFirstDayOfCurrentMonth());
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(date);
        // Only the month is compared, and the calendar turns forward at most one month.
        if (wanted.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH)) {
            main.findViewById(R.id.btn_next).performClick();
        }
        int[] cell = cell(calendar, date);
        // Taps the centre of the cell's box: x from 100 to 199 gives 149.5.
        float x = (cell[0] + cell[2]) / 2f, y = (cell[1] + cell[3]) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Left, top, right and bottom of the day's cell. */
    private static int[] cell(CalendarView calendar, Date date) {
        String wanted = DAY.format(date);
        // The box starts inverted so the first matching pixel sets all four edges; a right edge
        // still at -1 means no pixel showed the day.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int x = 0; x < calendar.getWidth(); x++) {
            for (int y = 0; y < calendar.getHeight(); y++) {
                Date at = calendar.getDayAt(x, y);
                if (at != null && DAY.format(at).equals(wanted)) {
                    box = new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        assertTrue("day not shown", box[2] >= 0);
        return box;
    }

    /** The marker colours drawn in the day's cell (recorded as the view draws them). */
    private static Set<Integer> markers(CalendarView calendar, Date date) {
        Set<Integer> markerColors = colors(calendar.getContext(), R.color.pending_requests_indicator,
                R.color.accepted_requests_indicator, R.color.active_requests_indicator);
        int[] cell = cell(calendar, date);
        Set<Integer> drawn = new HashSet<>();
        // The canvas keeps only circles centred inside the cell and painted in one of the three
        // marker colours.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (x >= cell[0] && x <= cell[2] && y >= cell[1] && y <= cell[3] && markerColors.contains(paint.getColor())) {
                    drawn.add(paint.getColor());
                }
            }
        });
        return drawn;
    }

    private static Set<Integer> colors(Context context, int... ids) {
        Set<Integer> colors = new HashSet<>();
        for (int id : ids) {
            // Resource ids become ARGB ints here, so they can be compared with Paint.getColor.
            colors.add(ContextCompat.getColor(context, id));
        }
        return colors;
    }

}
