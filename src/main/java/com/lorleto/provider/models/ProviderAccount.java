/*
 * Holds one group account decoded by Gson and parcels it as id, then name. This lets GroupDetail
 * embed a list of these accounts through writeTypedList and this CREATOR.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One account of the provider's group; its id is what group-member-login takes.
 */
public class ProviderAccount implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    public ProviderAccount() {
    }

    /**
     * The long that identifies the account; if the JSON has no id, Gson leaves it at 0.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads id, then name, in this same order.
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    protected ProviderAccount(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public static final Creator<ProviderAccount> CREATOR = new Creator<ProviderAccount>() {
        @Override
        public ProviderAccount createFromParcel(Parcel source) {
            return new ProviderAccount(source);
        }

        @Override
        public ProviderAccount[] newArray(int size) {
            return new ProviderAccount[size];
        }
    };
}
