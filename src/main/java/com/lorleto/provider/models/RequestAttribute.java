/*
 * Holds one key/value pair that Gson fills from JSON, for example one entry in a service request's
 * attribute list. It is Parcelable, writing key then value and reading them back in that same
 * order.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RequestAttribute implements Parcelable {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null key or value is written as a null string and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    public RequestAttribute() {
    }

    protected RequestAttribute(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Creator<RequestAttribute> CREATOR = new Creator<RequestAttribute>() {
        @Override
        public RequestAttribute createFromParcel(Parcel source) {
            return new RequestAttribute(source);
        }

        @Override
        public RequestAttribute[] newArray(int size) {
            return new RequestAttribute[size];
        }
    };
}
