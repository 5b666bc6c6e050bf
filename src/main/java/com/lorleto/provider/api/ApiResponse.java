/*
 * Holds the error details the API returns, namely name, message, code and status, filled by Gson
 * from error bodies or built by ApiRepository for local failures. Being Parcelable, an instance
 * can be put in an Intent or Bundle. writeToParcel and the Parcel constructor must keep the same
 * field order, or values would be read into the wrong fields.
 */
package com.lorleto.provider.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Parcelable {
    /**
     * The SerializedName keys must match the JSON keys of the error body.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("message")
    private String message;

    /**
     * Code and status are both checked for 401 by ApiRepository; each stays 0 when the JSON omits
     * it.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("status")
    private int status;

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(name);
        p.writeString(message);
        p.writeInt(code);
        p.writeInt(status);
    }

    /**
     * Android finds this public static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ApiResponse> CREATOR = new Creator<ApiResponse>() {
        @Override
        public ApiResponse createFromParcel(Parcel in) {
            return new ApiResponse(in);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };

    /**
     * Used by Gson and by ApiRepository; the fields start as null and 0.
     */
    public ApiResponse() {
    }

    protected ApiResponse(Parcel in) {
        name = in.readString();
        message = in.readString();
        code = in.readInt();
        status = in.readInt();
    }
}
