/*
 * Gives the request's actions object a Parcelable type with no fields. Whatever Gson reads for
 * that object is dropped, and the parcel holds nothing.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request's "actions" object. Its fields are not known, so it carries nothing.
 */
public class RequestActions implements Parcelable {

    public RequestActions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the constructor below must read nothing; adding a field means changing
     * both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected RequestActions(Parcel in) {
    }

    public static final Creator<RequestActions> CREATOR = new Creator<RequestActions>() {
        @Override
        public RequestActions createFromParcel(Parcel source) {
            return new RequestActions(source);
        }

        @Override
        public RequestActions[] newArray(int size) {
            return new RequestActions[size];
        }
    };
}
