/*
 * Holds one staff member as Gson decodes it and passes it between components as a Parcelable.
 * Every field is kept as a String, including the id, the count and the rating, even though they
 * hold numbers, so callers parse or compare them themselves. The parcel writes the seven strings
 * in one fixed order, and the constructor reads them back in that order.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A member of the provider's staff from the employees calls. suggested is "1" for a good match,
 * and rating is a decimal string that may be blank.
 */
public class Personnel implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("lastname")
    private String lastName;

    @SerializedName("image")
    private String profileImage;

    /**
     * Held as text, so testing for a good match means comparing with "1" rather than reading a
     * boolean.
     */
    @SerializedName("suggested")
    private String suggested;

    @SerializedName("completed_requests")
    private String completedRequests;

    /**
     * A blank rating has to be handled before any numeric parse, because parsing an empty string
     * as a number throws NumberFormatException.
     */
    @SerializedName("rating")
    private String rating;

    public Personnel() {
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getSuggested() {
        return suggested;
    }

    public String getCompletedRequests() {
        return completedRequests;
    }

    public String getRating() {
        return rating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because writeString and readString both carry null.
        // Reading must follow this exact order.
        dest.writeString(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.profileImage);
        dest.writeString(this.suggested);
        dest.writeString(this.completedRequests);
        dest.writeString(this.rating);
    }

    protected Personnel(Parcel in) {
        this.id = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profileImage = in.readString();
        this.suggested = in.readString();
        this.completedRequests = in.readString();
        this.rating = in.readString();
    }

    public static final Creator<Personnel> CREATOR = new Creator<Personnel>() {
        @Override
        public Personnel createFromParcel(Parcel source) {
            return new Personnel(source);
        }

        @Override
        public Personnel[] newArray(int size) {
            return new Personnel[size];
        }
    };
}
