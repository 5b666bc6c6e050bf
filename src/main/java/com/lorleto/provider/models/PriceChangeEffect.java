package com.lorleto.provider.models;

import com.google.gson.annotations.SerializedName;

/**
 * What a new price would give, from price-change-effect. The amounts come already formatted;
 * change_type is 1 for an increase, 0 for no change and -1 for a decrease.
 */
public class PriceChangeEffect {

    @SerializedName("service_cost")
    private String serviceCost;

    @SerializedName("discount")
    private String discount;

    @SerializedName("subtotal")
    private String subtotal;

    @SerializedName("cod_fee")
    private String codFee;

    @SerializedName("payable")
    private String payable;

    @SerializedName("change_type")
    private int changeType;

    @SerializedName("status_text")
    private String statusText;

    public PriceChangeEffect() {
    }

    public String getServiceCost() {
        return serviceCost;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getCodFee() {
        return codFee;
    }

    public String getPayable() {
        return payable;
    }

    public int getChangeType() {
        return changeType;
    }

    public String getStatusText() {
        return statusText;
    }
}
