/*
 * Holds one page of unaccepted orders as Gson decodes it: five section lists, five status lists
 * and four paging numbers. Both groupings hold the same orders, so adding them up would count each
 * order twice. page and pages have no getters, so only total and perPage reach callers.
 */
package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of unaccepted orders. The five sections and the five status groups each hold the
 * page's orders, split two ways; every list is sent, empty when it has nothing.
 */
public class ScheduleSummary {

    /**
     * The sections run from here to newOpportunities, and the status groups follow, from pending
     * to cancelled.
     */
    @SerializedName("acceptance")
    private List<ServiceRequest> acceptance;

    @SerializedName("price_approval_by_customer")
    private List<ServiceRequest> priceApprovalByCustomer;

    @SerializedName("rescheduling_approval_by_customer")
    private List<ServiceRequest> reschedulingApprovalByCustomer;

    @SerializedName("rescheduling_approval_by_provider")
    private List<ServiceRequest> reschedulingApprovalByProvider;

    @SerializedName("new_opportunities")
    private List<ServiceRequest> newOpportunities;

    @SerializedName("pending")
    private List<ServiceRequest> pending;

    @SerializedName("accepted")
    private List<ServiceRequest> accepted;

    @SerializedName("in_progress")
    private List<ServiceRequest> inProgress;

    @SerializedName("completed")
    private List<ServiceRequest> completed;

    @SerializedName("cancelled")
    private List<ServiceRequest> cancelled;

    /**
     * The paging numbers sit beside the lists at the top level of the same JSON object.
     */
    @SerializedName("total")
    private int total;

    @SerializedName("perPage")
    private int perPage;

    @SerializedName("page")
    private int page;

    @SerializedName("pages")
    private int pages;

    public ScheduleSummary() {
    }

    public List<ServiceRequest> getAcceptance() {
        return acceptance;
    }

    public List<ServiceRequest> getPriceApprovalByCustomer() {
        return priceApprovalByCustomer;
    }

    public List<ServiceRequest> getReschedulingApprovalByCustomer() {
        return reschedulingApprovalByCustomer;
    }

    public List<ServiceRequest> getReschedulingApprovalByProvider() {
        return reschedulingApprovalByProvider;
    }

    public List<ServiceRequest> getNewOpportunities() {
        return newOpportunities;
    }

    /**
     * Returns null, not an empty list, if a response leaves the key out, because nothing here
     * fills in a default.
     */
    public List<ServiceRequest> getPending() {
        return pending;
    }

    public List<ServiceRequest> getAccepted() {
        return accepted;
    }

    public List<ServiceRequest> getInProgress() {
        return inProgress;
    }

    public List<ServiceRequest> getCompleted() {
        return completed;
    }

    public List<ServiceRequest> getCancelled() {
        return cancelled;
    }

    /**
     * Returns 0 if the JSON had no total, because Gson leaves the int at its default.
     */
    public int getTotal() {
        return total;
    }

    public int getPerPage() {
        return perPage;
    }
}
