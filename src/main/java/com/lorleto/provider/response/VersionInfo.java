/*
 * Response telling whether a newer app build exists, whether the update is forced, and a link
 * string; it is filled by Gson and passed as a Parcelable. writeToParcel and the parcel
 * constructor exchange the same three values in the same order.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VersionInfo implements Parcelable {

    @SerializedName("update")
    private boolean update;

    @SerializedName("force")
    private boolean force;

    @SerializedName("link")
    private String link;


    public VersionInfo() {
    }

    public boolean getUpdate() {
        return this.update;
    }

    public boolean getForce() {
        return force;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go into the parcel as single bytes, 1 for true and 0 for false; for example,
        // update=true and force=false writes 1 then 0.
        dest.writeByte(this.update ? (byte) 1 : (byte) 0);
        dest.writeByte(this.force ? (byte) 1 : (byte) 0);
        dest.writeString(this.link);
    }

    protected VersionInfo(Parcel in) {
        // Any nonzero byte reads back as true.
        this.update = in.readByte() != 0;
        this.force = in.readByte() != 0;
        this.link = in.readString();
    }

    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel source) {
                return new VersionInfo(source);
            }

            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };
}
