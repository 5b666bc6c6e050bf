/*
 * Response for one page of confirmed orders: paging counters (total, perPage, pages, page, from,
 * to) plus the service requests on that page, filled by Gson and passed between Android components
 * as a Parcelable. Only total and the request list have getters; the other counters travel through
 * the parcel but have no accessor.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.ServiceRequest;

import java.util.List;

public class ConfirmedOrdersPage implements Parcelable {

    @SerializedName("total")
    private int total;

    @SerializedName("perPage")
    private int perPage;

    @SerializedName("pages")
    private int pages;

    @SerializedName("page")
    private int page;

    @SerializedName("from")
    private int from;

    @SerializedName("to")
    private int to;

    @SerializedName("requests")
    private List<ServiceRequest> requests;


    public ConfirmedOrdersPage(){

    }

    public int getTotal() {
        return total;
    }

    public List<ServiceRequest> getRequests() {
        return requests;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six ints in declaration order, then the typed list. The parcel constructor reads
        // in the same order, so adding a field means adding it to both at the same position.
        dest.writeInt(this.total);
        dest.writeInt(this.perPage);
        dest.writeInt(this.pages);
        dest.writeInt(this.page);
        dest.writeInt(this.from);
        dest.writeInt(this.to);
        dest.writeTypedList(this.requests);
    }

    protected ConfirmedOrdersPage(Parcel in) {
        this.total = in.readInt();
        this.perPage = in.readInt();
        this.pages = in.readInt();
        this.page = in.readInt();
        this.from = in.readInt();
        this.to = in.readInt();
        // Requests are rebuilt through ServiceRequest.CREATOR; a null list written by
        // writeTypedList comes back as null.
        this.requests = in.createTypedArrayList(ServiceRequest.CREATOR);
    }

    public static final Creator<ConfirmedOrdersPage> CREATOR = new Creator<ConfirmedOrdersPage>() {
            @Override
            public ConfirmedOrdersPage createFromParcel(Parcel source) {
                return new ConfirmedOrdersPage(source);
            }

            @Override
            public ConfirmedOrdersPage[] newArray(int size) {
                return new ConfirmedOrdersPage[size];
            }
        };
}
