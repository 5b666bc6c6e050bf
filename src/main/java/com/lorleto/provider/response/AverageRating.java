/*
 * Response holding the average rating, kept as a string rather than a number.
 */
package com.lorleto.provider.response;

import com.google.gson.annotations.SerializedName;

public class AverageRating {

    @SerializedName("rating")
    private String rating;


    public AverageRating() {
    }

    public String getRating() {
        return rating;
    }

}
