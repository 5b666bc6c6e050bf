/*
 * Request body for a price change: an order id plus a nested "ServiceRequestPriceChange" object
 * carrying a comment, an integer type and an amount. Callers build a PriceChange, fill it, then
 * attach it with setPriceChange before the body is serialized.
 */
package com.lorleto.provider.request;

import com.google.gson.annotations.SerializedName;

public class PriceChangeRequest {

    @SerializedName("id")
    private long id;

    @SerializedName("ServiceRequestPriceChange")
    private PriceChange priceChange;

    public void setId(long id) {
        this.id = id;
    }

    public void setPriceChange(PriceChange priceChange) {
        this.priceChange = priceChange;
    }

    public static class PriceChange {
        @SerializedName("comment")
        private String comment;

        @SerializedName("type")
        private int type;

        /**
         * The amount is a double, so it is written as a JSON number.
         */
        @SerializedName("amount")
        private double amount;

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
