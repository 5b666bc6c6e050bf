/*
 * Holds one price change as Gson decodes it and carries it between components as a Parcelable. It
 * exposes no getters, so outside this class its values only move through the parcel. They are
 * written and read in the order id, type, amount, comment, createdAt.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a request's "pricechanges". type is 10 for an increase and 20 for a decrease,
 * and amount is the new full price.
 */
public class PriceChange implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private int type;

    /**
     * A double, so an amount such as 149.99 may not be held exactly; writeDouble and readDouble
     * pass the same bits through unchanged.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("comment")
    private String comment;

    /**
     * Kept as the raw server string and not parsed here.
     */
    @SerializedName("created_at")
    private String createdAt;

    public PriceChange() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeDouble(this.amount);
        dest.writeString(this.comment);
        dest.writeString(this.createdAt);
    }

    protected PriceChange(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.amount = in.readDouble();
        this.comment = in.readString();
        this.createdAt = in.readString();
    }

    public static final Creator<PriceChange> CREATOR = new Creator<PriceChange>() {
        @Override
        public PriceChange createFromParcel(Parcel source) {
            return new PriceChange(source);
        }

        @Override
        public PriceChange[] newArray(int size) {
            return new PriceChange[size];
        }
    };
}
