/*
 * Holds one ticket raised against a service request, filled by Gson from JSON keys and passed
 * between components as a Parcel. writeToParcel and the Parcel constructor handle the nine fields
 * in the same fixed order, and CREATOR rebuilds instances. The static getReasonLabel turns a
 * ticket type code into a localized display string through the app's string resources, so callers
 * need a Context but not a ticket instance.
 */
package com.lorleto.provider.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.R;

public class ServiceRequestTicket implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("service_request_id")
    private long serviceRequestId;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Numeric status as sent in the JSON; it defaults to 0 when absent.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("handled_by")
    private String handledBy;

    public ServiceRequestTicket() {
    }

    public long getId() {
        return id;
    }

    public long getServiceRequestId() {
        return serviceRequestId;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id and serviceRequestId as longs and status as an int; the Parcel constructor must
     * read them with the matching types in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.serviceRequestId);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.status);
        dest.writeString(this.handledBy);
    }

    protected ServiceRequestTicket(Parcel in) {
        this.id = in.readLong();
        this.serviceRequestId = in.readLong();
        this.type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.status = in.readInt();
        this.handledBy = in.readString();
    }

    public static final Creator<ServiceRequestTicket> CREATOR = new Creator<ServiceRequestTicket>() {
        @Override
        public ServiceRequestTicket createFromParcel(Parcel source) {
            return new ServiceRequestTicket(source);
        }

        @Override
        public ServiceRequestTicket[] newArray(int size) {
            return new ServiceRequestTicket[size];
        }
    };

    /**
     * Takes the raw type string, for example what getType returns, and never returns null: a null
     * type gives an empty string before any lookup.
     */
    public static String getReasonLabel(Context context, String type) {
        if (type == null) {
            return "";
        }

        // Matches exact strings only, so "30" gives the unjustified price change text while " 30"
        // or "30.0" fall through to the default.
        switch (type) {
            case "10":
                return context.getResources().getString(R.string.delay_in_collection_and_return);
            case "20":
                return context.getResources().getString(R.string.cancellation_request);
            case "30":
                return context.getResources().getString(R.string.unjustified_price_change);
            case "40":
                return context.getResources().getString(R.string.service_quality_issue);
            case "50":
                return context.getResources().getString(R.string.others);
            case "60":
                return context.getResources().getString(R.string.follow_up);
            case "70":
                return context.getResources().getString(R.string.rescheduling);
            case "80":
                return context.getResources().getString(R.string.no_show);
            // Any code outside the eight listed values gives an empty string, so a new type code
            // shows no label until a case for it is added here.
            default:
                return "";
        }
    }
}
