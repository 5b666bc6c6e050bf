/*
 * Request body pairing a ticket id with a nested "TicketReply" object that holds the reply text;
 * an unset ticket id is sent as 0.
 */
package com.lorleto.provider.request;

import com.google.gson.annotations.SerializedName;

public class ComplaintReplyRequest {

    @SerializedName("TicketReply")
    private TicketReplyBody reply;

    @SerializedName("ticket_id")
    private long ticketId;

    public void setReply(TicketReplyBody reply) {
        this.reply = reply;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public static class TicketReplyBody {
        @SerializedName("body")
        private String body;

        public void setBody(String body) {
            this.body = body;
        }
    }
}
