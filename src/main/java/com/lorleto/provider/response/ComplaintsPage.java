/*
 * Response for one page of complaint tickets plus a "meta" paging object, filled by Gson and
 * exposed through plain getters; it does not implement Parcelable.
 */
package com.lorleto.provider.response;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.PageMeta;
import com.lorleto.provider.models.ServiceRequestTicket;

import java.util.List;

public class ComplaintsPage {

    @SerializedName("tickets")
    private List<ServiceRequestTicket> tickets;

    @SerializedName("meta")
    private PageMeta meta;


    public ComplaintsPage() {
    }

    public List<ServiceRequestTicket> getTickets() {
        return tickets;
    }

    public PageMeta getMeta() {
        return meta;
    }
}
