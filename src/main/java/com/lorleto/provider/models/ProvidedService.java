package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

/**
 * A service the provider offers, with its average rating as a decimal string that may be blank.
 */
public class ProvidedService {

    @SerializedName("id")
    private long id;

    @SerializedName("title")
    private String title;

    @SerializedName("rating")
    private String rating;

    public ProvidedService() {
    }

    public String getTitle() {
        return title;
    }

    public String getRating() {
        return rating;
    }
}
