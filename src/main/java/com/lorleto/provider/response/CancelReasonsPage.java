/*
 * Response wrapping the list of cancel reasons, read by Gson from "cancel_reason" and passable
 * between Android components as a Parcelable. The parcel holds only that typed list, which the
 * parcel constructor rebuilds through CancelReason.CREATOR.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.CancelReason;

import java.util.List;

public class CancelReasonsPage implements Parcelable {

    @SerializedName("cancel_reason")
    private List<CancelReason> cancelReasons;

    public CancelReasonsPage() {

    }

    public List<CancelReason> getCancelReasons() {
        return cancelReasons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The matching read in the parcel constructor must stay in step with this write; a null
        // list is written as a marker and read back as null.
        dest.writeTypedList(this.cancelReasons);
    }

    protected CancelReasonsPage(Parcel in) {
        this.cancelReasons = in.createTypedArrayList(CancelReason.CREATOR);
    }

    public static final Creator<CancelReasonsPage> CREATOR = new Creator<CancelReasonsPage>() {
            @Override
            public CancelReasonsPage createFromParcel(Parcel source) {
                return new CancelReasonsPage(source);
            }

            @Override
            public CancelReasonsPage[] newArray(int size) {
                return new CancelReasonsPage[size];
            }
        };
}
