/*
 * Carries one notice decoded by Gson and passes it between components as a Parcelable. The getters
 * give callers the type, which decides the destination screen, the reference and request numbers,
 * and the display texts; id is parcelled but has no getter here. writeToParcel and the Parcel
 * constructor must keep the same seven-field order.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One notice from get-latest-notices. type picks the screen a tap opens and reference_id is the
 * order (30, 40, 70) or ticket (50, 60, 80) it opens; created_at is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class Notification implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private int type;

    /**
     * One field holds either an order id or a ticket id, and only type tells which of the two it
     * is.
     */
    @SerializedName("reference_id")
    private long referenceId;

    @SerializedName("request_number")
    private long requestNumber;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    /**
     * Kept as the raw string; nothing in this class parses it or converts it from UTC.
     */
    @SerializedName("created_at")
    private String createdAt;

    public Notification() {
    }

    public int getType() {
        return type;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public long getRequestNumber() {
        return requestNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, int, long, long, then three strings. The constructor reads the same
        // types in the same order, and any mismatch would shift every later value.
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeLong(this.referenceId);
        dest.writeLong(this.requestNumber);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.createdAt);
    }

    protected Notification(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.referenceId = in.readLong();
        this.requestNumber = in.readLong();
        this.title = in.readString();
        this.message = in.readString();
        this.createdAt = in.readString();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
