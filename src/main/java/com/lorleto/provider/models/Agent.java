package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

/**
 * The provider's agent from our-agent. Only the internal flag is read; it must be a JSON boolean.
 */
public class Agent {

    @SerializedName("is_internal")
    private boolean internal;

    public Agent() {
    }

    public boolean isInternal() {
        return internal;
    }
}
