package com.lorleto.provider.constants;

/**
 * Groups of request statuses used by the lists, the calendar and the details screen.
 */
public final class RequestStatuses {

    private RequestStatuses() {
    }

    /**
     * Unaccepted, confirmed and running requests. ServiceRequest parcels the ordinal, so new
     * constants go at the end only.
     */
    public enum ItemState {
        PENDING,
        ACCEPTED,
        IN_PROGRESS
    }
}
