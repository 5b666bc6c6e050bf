/*
 * Response describing one complaint, with its metadata and reply messages, filled by Gson from the
 * JSON keys on each field and copied between Android components as a Parcelable. writeToParcel and
 * the parcel constructor must touch the fields in exactly the same order and with the same types,
 * because a Parcel is read back by position. The replies list is rebuilt through
 * ChatMessage.CREATOR. Only the service request id and the replies have getters.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.ChatMessage;

import java.util.List;

public class ComplaintDetail implements Parcelable {

    /**
     * The JSON "id" is stored as complaintId.
     */
    @SerializedName("id")
    private long complaintId;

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

    @SerializedName("status")
    private int status;

    @SerializedName("handled_by")
    private String handledBy;

    @SerializedName("replies")
    private List<ChatMessage> replies;


    public ComplaintDetail() {

    }

    public long getServiceRequestId() {
        return serviceRequestId;
    }

    public List<ChatMessage> getReplies() {
        return replies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout: two longs, five strings, an int, one more
        // string, then the typed list of replies. Changing any step without the same change in the
        // constructor below shifts every later read.
        dest.writeLong(this.complaintId);
        dest.writeLong(this.serviceRequestId);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.status);
        dest.writeString(this.handledBy);
        dest.writeTypedList(this.replies);
    }

    protected ComplaintDetail(Parcel in) {
        // Reads back in the same order that writeToParcel wrote.
        this.complaintId = in.readLong();
        this.serviceRequestId = in.readLong();
        this.type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.status = in.readInt();
        this.handledBy = in.readString();
        this.replies = in.createTypedArrayList(ChatMessage.CREATOR);
    }

    public static final Creator<ComplaintDetail> CREATOR = new Creator<ComplaintDetail>() {
            @Override
            public ComplaintDetail createFromParcel(Parcel source) {
                return new ComplaintDetail(source);
            }

            @Override
            public ComplaintDetail[] newArray(int size) {
                return new ComplaintDetail[size];
            }
        };
}
