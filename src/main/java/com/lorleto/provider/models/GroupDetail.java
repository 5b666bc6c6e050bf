/*
 * Holds the provider's group as Gson decodes it and flattens it into a Parcel for passing between
 * screens. The nested accounts are written through ProviderAccount's own parcel code, so the group
 * parcel embeds each account's id and name after its own id and name.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The provider's group (User's "group_info" and the group-detail response). The accounts list
 * is sent whenever a group is.
 */
public class GroupDetail implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("accounts")
    private List<ProviderAccount> accounts;

    public GroupDetail() {
    }

    public List<ProviderAccount> getAccounts() {
        return accounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // writeTypedList records the list size first, or -1 for a null list, and
        // createTypedArrayList in the constructor reads that size back, so a null accounts list
        // returns as null rather than as an empty list.
        dest.writeTypedList(this.accounts);
    }

    protected GroupDetail(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.accounts = in.createTypedArrayList(ProviderAccount.CREATOR);
    }

    public static final Creator<GroupDetail> CREATOR = new Creator<GroupDetail>() {
        @Override
        public GroupDetail createFromParcel(Parcel source) {
            return new GroupDetail(source);
        }

        @Override
        public GroupDetail[] newArray(int size) {
            return new GroupDetail[size];
        }
    };
}
