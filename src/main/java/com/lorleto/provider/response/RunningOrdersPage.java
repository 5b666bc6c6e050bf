/*
 * Response for one page of running orders, holding the paging counters total, perPage, pages,
 * page, from and to alongside that page's service requests. Gson fills it from JSON, and it can be
 * moved between Android components as a Parcelable; only total and the request list are exposed by
 * getters.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.ServiceRequest;

import java.util.List;

public class RunningOrdersPage implements Parcelable {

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


    public RunningOrdersPage(){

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
        // The parcel layout is six ints in field order, then the typed request list. The parcel
        // constructor must read in exactly this sequence, since a Parcel carries no field names.
        dest.writeInt(this.total);
        dest.writeInt(this.perPage);
        dest.writeInt(this.pages);
        dest.writeInt(this.page);
        dest.writeInt(this.from);
        dest.writeInt(this.to);
        dest.writeTypedList(this.requests);
    }

    protected RunningOrdersPage(Parcel in) {
        this.total = in.readInt();
        this.perPage = in.readInt();
        this.pages = in.readInt();
        this.page = in.readInt();
        this.from = in.readInt();
        this.to = in.readInt();
        // Each request is recreated through ServiceRequest.CREATOR.
        this.requests = in.createTypedArrayList(ServiceRequest.CREATOR);
    }

    public static final Creator<RunningOrdersPage> CREATOR = new Creator<RunningOrdersPage>() {
            @Override
            public RunningOrdersPage createFromParcel(Parcel source) {
                return new RunningOrdersPage(source);
            }

            @Override
            public RunningOrdersPage[] newArray(int size) {
                return new RunningOrdersPage[size];
            }
        };
}
