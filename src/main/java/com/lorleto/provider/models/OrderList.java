package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Active orders grouped by state, from my-working-days and todays-orders. Every list is sent,
 * empty when it has nothing.
 */
public class OrderList {

    @SerializedName("pending_requests")
    private RequestsByStatus pendingRequests;

    @SerializedName("accepted_requests")
    private List<ServiceRequest> acceptedRequests;

    @SerializedName("in_progress_requests")
    private List<ServiceRequest> inProgressRequests;

    public OrderList() {
    }

    public RequestsByStatus getPendingRequests() {
        return pendingRequests;
    }

    public List<ServiceRequest> getAcceptedRequests() {
        return acceptedRequests;
    }

    public List<ServiceRequest> getInProgressRequests() {
        return inProgressRequests;
    }
}
