/*
 * Request body for a comment on an order: the order id goes under "request_id" and the text sits
 * inside a nested "ServiceRequestComment" object built from CommentBody.
 */
package com.lorleto.provider.request;

import com.google.gson.annotations.SerializedName;

public class ReplyToOrderRequest {

    @SerializedName("request_id")
    private long requestId;

    @SerializedName("ServiceRequestComment")
    private CommentBody comment;

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setComment(CommentBody comment) {
        this.comment = comment;
    }

    public static class CommentBody {

        @SerializedName("body")
        private String body;

        public void setBody(String body) {
            this.body = body;
        }
    }
}
