package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

/**
 * The promotion of a request, looked up by its promotion_id.
 */
public class PromoCode {

    @SerializedName("code")
    private String code;

    public PromoCode() {
    }

    public String getCode() {
        return code;
    }
}
