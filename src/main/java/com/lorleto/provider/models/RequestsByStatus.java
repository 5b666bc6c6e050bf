/*
 * Splits the pending part of an OrderList into five lists that Gson fills from the JSON keys. The
 * class only holds and returns these lists and has no parcel code.
 */
package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The pending orders of an OrderList, by kind. Every list is sent, empty when it has nothing.
 */
public class RequestsByStatus {

    @SerializedName("new_requests")
    private List<ServiceRequest> newRequests;

    @SerializedName("quoted_requests")
    private List<ServiceRequest> quotedRequests;

    @SerializedName("updated_requests")
    private List<ServiceRequest> updatedRequests;

    @SerializedName("waiting_requests")
    private List<ServiceRequest> waitingRequests;

    @SerializedName("other_requests")
    private List<ServiceRequest> otherRequests;

    public RequestsByStatus() {
    }

    /**
     * Getters return the decoded lists themselves, so a caller that changes one list changes what
     * every other holder of this object sees.
     */
    public List<ServiceRequest> getNewRequests() {
        return newRequests;
    }

    public List<ServiceRequest> getQuotedRequests() {
        return quotedRequests;
    }

    public List<ServiceRequest> getUpdatedRequests() {
        return updatedRequests;
    }

    public List<ServiceRequest> getWaitingRequests() {
        return waitingRequests;
    }

    public List<ServiceRequest> getOtherRequests() {
        return otherRequests;
    }
}
