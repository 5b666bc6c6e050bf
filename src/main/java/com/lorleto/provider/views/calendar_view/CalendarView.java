package com.lorleto.provider.views.calendar_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorleto.provider.R;
import com.lorleto.provider.views.calendar_view.model.CalendarEvent;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month grid drawn on the canvas: a row of weekday names above six week rows, each cell a seventh
 * of the width and the rows a seventh of the height. The selected day is circled, and each day
 * with events has one dot per distinct event colour under its number. A tap on a day selects and
 * reports it.
 */
public class CalendarView extends View {

    private static final int COLUMNS = 7;
    /**
     * The weekday row plus six week rows, enough for any month.
     */
    private static final int ROWS = 7;

    /**
     * First day of the month shown, at midnight.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Selected day, at midnight. It stays selected while other months are shown.
     */
    private final Calendar selected = Calendar.getInstance();
    private final List<CalendarEvent> events = new ArrayList<>();
    /**
     * Distinct event colours of each day of the month shown, keyed by day of month.
     */
    private final SparseArray<List<Integer>> dayColors = new SparseArray<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int weekdayTextColor;
    private final int dayTextColor;
    private final int selectedDayColor;
    private final int selectedDayTextColor;
    private final float dotRadius;
    private final int touchSlop;

    private DateSelectionListener listener;
    private boolean useThreeLetterAbbreviation;
    private int firstDayOfWeek;
    private float downX;
    private float downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekdayTextColor = ContextCompat.getColor(context, R.color.calendar_weekday_text);
        dayTextColor = ContextCompat.getColor(context, R.color.calendar_day_text);
        selectedDayColor = ContextCompat.getColor(context, R.color.calendar_selected_day);
        selectedDayTextColor = ContextCompat.getColor(context, R.color.calendar_selected_day_text);
        dotRadius = getResources().getDimension(R.dimen.calendar_dot_radius);
        textPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        firstDayOfWeek = month.getFirstDayOfWeek();

        startOfDay(selected);
        month.set(Calendar.DAY_OF_MONTH, 1);
        startOfDay(month);
    }

    /**
     * Weekday names as the locale's short names ("Sun") when true, or their first letter.
     */
    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    /**
     * The weekday of the first column, as a Calendar constant such as Calendar.SUNDAY.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        invalidate();
    }

    public Date getFirstDayOfCurrentMonth() {
        return month.getTime();
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the events to those already shown.
     */
    public void addEvents(List<CalendarEvent> events) {
        this.events.addAll(events);
        updateDayColors();
    }

    public void removeAllEvents() {
        events.clear();
        updateDayColors();
    }

    /**
     * Shows the month of date and selects that day. Reports a change of month through onMonthScroll,
     * but never calls onDayClick.
     */
    public void setCurrentDate(Date date) {
        selected.setTime(date);
        startOfDay(selected);
        boolean monthChanged = selected.get(Calendar.YEAR) != month.get(Calendar.YEAR)
                || selected.get(Calendar.MONTH) != month.get(Calendar.MONTH);
        month.setTime(selected.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        updateDayColors();
        if (monthChanged && listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    public void showNextMonth() {
        scrollMonth(1);
    }

    public void showPreviousMonth() {
        scrollMonth(-1);
    }

    /**
     * The day whose cell holds the point x, y (in view coordinates), or null when the point is on
     * the weekday row, outside the grid or on a cell with no day of the month shown.
     */
    public Date getDayAt(float x, float y) {
        float left = x - getPaddingLeft();
        float top = y - getPaddingTop();
        if (left < 0 || top < 0) return null;
        int column = (int) (left / getCellWidth());
        int row = (int) (top / getRowHeight());
        if (column >= COLUMNS || row < 1 || row >= ROWS) return null;

        int day = (row - 1) * COLUMNS + column - getFirstColumn() + 1;
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        Calendar calendar = (Calendar) month.clone();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * A touch that barely moves is a tap on a day.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;

            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    Date day = getDayAt(event.getX(), event.getY());
                    if (day != null) {
                        selected.setTime(day);
                        invalidate();
                        if (listener != null) {
                            listener.onDayClick(day);
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getCellWidth();
        float rowHeight = getRowHeight();
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        float circleRadius = Math.min(cellWidth, rowHeight) * 0.32f;

        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        textPaint.setColor(weekdayTextColor);
        for (int column = 0; column < COLUMNS; column++) {
            // Calendar.SUNDAY to SATURDAY are 1 to 7, and so are the indexes of weekdays.
            String name = weekdays[(firstDayOfWeek - 1 + column) % COLUMNS + 1];
            if (!useThreeLetterAbbreviation) {
                name = name.substring(0, 1);
            }
            canvas.drawText(name, getCellCenterX(column), getPaddingTop() + rowHeight / 2 + textOffset, textPaint);
        }

        boolean selectedMonth = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        int firstColumn = getFirstColumn();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn + day - 1;
            float centerX = getCellCenterX(cell % COLUMNS);
            float rowTop = getPaddingTop() + (cell / COLUMNS + 1) * rowHeight;
            float numberY = rowTop + rowHeight * 0.4f;

            if (selectedMonth && day == selected.get(Calendar.DAY_OF_MONTH)) {
                fillPaint.setColor(selectedDayColor);
                canvas.drawCircle(centerX, numberY, circleRadius, fillPaint);
                textPaint.setColor(selectedDayTextColor);
            } else {
                textPaint.setColor(dayTextColor);
            }
            canvas.drawText(String.valueOf(day), centerX, numberY + textOffset, textPaint);

            List<Integer> colors = dayColors.get(day);
            if (colors == null) continue;
            float dotY = numberY + circleRadius + dotRadius * 2;
            float dotX = centerX - (colors.size() - 1) * dotRadius * 1.5f;
            for (int color : colors) {
                fillPaint.setColor(color);
                canvas.drawCircle(dotX, dotY, dotRadius, fillPaint);
                dotX += dotRadius * 3;
            }
        }
    }

    private void scrollMonth(int months) {
        month.add(Calendar.MONTH, months);
        updateDayColors();
        if (listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    /**
     * Collects the distinct colours of the events on each day of the month shown, then redraws.
     */
    private void updateDayColors() {
        dayColors.clear();
        Calendar calendar = Calendar.getInstance();
        for (CalendarEvent event : events) {
            calendar.setTimeInMillis(event.getTimeInMillis());
            if (calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
                    || calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                continue;
            }
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            List<Integer> colors = dayColors.get(day);
            if (colors == null) {
                colors = new ArrayList<>();
                dayColors.put(day, colors);
            }
            if (!colors.contains(event.getColor())) {
                colors.add(event.getColor());
            }
        }
        invalidate();
    }

    /**
     * Column of the first day of the month shown.
     */
    private int getFirstColumn() {
        return (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + COLUMNS) % COLUMNS;
    }

    private float getCellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    private float getRowHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / ROWS;
    }

    private float getCellCenterX(int column) {
        return getPaddingLeft() + (column + 0.5f) * getCellWidth();
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Told about the days the user taps and the months shown as they change.
     */
    public interface DateSelectionListener {
        void onDayClick(Date date);

        void onMonthScroll(Date firstDayOfMonth);
    }
}
