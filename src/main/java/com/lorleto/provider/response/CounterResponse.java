package com.lorleto.provider.response;

import com.google.gson.annotations.SerializedName;

/**
 * The order counts for the home tabs' badges (orders-c): start = unaccepted, middle = confirmed,
 * end = running. They are read as Strings and parsed by the caller.
 */
public class CounterResponse {

    @SerializedName("unaccepted")
    private String startCount;

    @SerializedName("confirmed")
    private String middleCount;

    @SerializedName("running")
    private String endCount;

    public CounterResponse() {
    }

    public String getStartCount() {
        return startCount;
    }

    public String getMiddleCount() {
        return middleCount;
    }

    public String getEndCount() {
        return endCount;
    }
}
