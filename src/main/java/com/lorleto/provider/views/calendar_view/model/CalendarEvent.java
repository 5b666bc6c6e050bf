package com.lorleto.provider.views.calendar_view.model;

import com.lorleto.provider.constants.RequestStatuses;
import com.lorleto.provider.models.ServiceRequest;

/**
 * A request's marker on the calendar: drawn as a dot of its colour under the day of its time.
 */
public class CalendarEvent {

    private final int color;
    private final long timeInMillis;
    private final ServiceRequest data;
    private final RequestStatuses.ItemState state;

    public CalendarEvent(int color, long timeInMillis, ServiceRequest data, RequestStatuses.ItemState state) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
        this.state = state;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
