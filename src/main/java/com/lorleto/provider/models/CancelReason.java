/*
 * Holds one cancel reason that Gson decodes from the JSON id and title, and lets it pass between
 * Android components as a Parcelable. The parcel carries exactly these two fields, id first and
 * title second.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One reason from get-updated-data's "cancel_reason" list; the id is sent back as the
 * category of cancel-order and complete-order.
 */
public class CancelReason implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    public CancelReason() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below reads these back in the same order, so any new field must
        // be written and read at the same position on both sides.
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    protected CancelReason(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
    }

    public static final Creator<CancelReason> CREATOR = new Creator<CancelReason>() {
        @Override
        public CancelReason createFromParcel(Parcel source) {
            return new CancelReason(source);
        }

        @Override
        public CancelReason[] newArray(int size) {
            return new CancelReason[size];
        }
    };
}
