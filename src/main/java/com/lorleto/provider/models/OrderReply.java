package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

/**
 * One comment on an order (order-replies, reply-to-order). body may hold HTML; account_type 30 is
 * support; created_at is "E dd-MM-yyyy HH:mm" in UTC with English day names.
 */
public class OrderReply {

    @SerializedName("id")
    private long id;

    @SerializedName("body")
    private String body;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("account_type")
    private int accountType;

    @SerializedName("created_at")
    private String createdAt;

    public OrderReply() {
    }

    public long getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
