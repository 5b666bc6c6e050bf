/*
 * Holds one service request as Gson maps it from JSON keys named in each SerializedName, plus a
 * local ItemState that has no JSON key. Most fields can be read only through getters, and state is
 * the only field with a setter. The object travels between Android components as a Parcel:
 * writeToParcel writes every field in one fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is the factory the platform calls to rebuild it. Nested lists and
 * the actions object are parceled through the CREATORs of their own types.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.constants.RequestStatuses;
import com.lorleto.provider.constants.RequestStatuses.ItemState;

import java.util.List;

public class ServiceRequest implements Parcelable {

    /**
     * JSON keys come from the SerializedName strings, not from the Java names, so renaming a field
     * keeps the mapping but editing a key string breaks it.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("customer_id")
    private long customerId;

    @SerializedName("service_id")
    private long serviceId;

    /**
     * Money amounts such as cost, originalPrice, commissionRate, codCharges and discountAmount are
     * doubles, and a key missing from the JSON leaves them at 0.0.
     */
    @SerializedName("cost")
    private double cost;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("provider_id")
    private long providerId;

    /**
     * Numeric status code; statusLabel holds its display text as sent, and the two are never
     * derived from each other here.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("selected_time")
    private String selectedTime;

    @SerializedName("request_type")
    private String requestType;

    @SerializedName("original_price")
    private double originalPrice;

    @SerializedName("price_change_reason")
    private String priceChangeReason;

    @SerializedName("uncomplete_reason")
    private String uncompleteReason;

    @SerializedName("customer_rating")
    private String customerRating;

    @SerializedName("provider_cancel_reason")
    private String providerCancelReason;

    @SerializedName("customer_cancel_reason")
    private String customerCancelReason;

    @SerializedName("shipment_collect")
    private String shipmentCollect;

    @SerializedName("shipment_return")
    private String shipmentReturn;

    @SerializedName("extra_serialnumber")
    private String extraSerialNumber;

    @SerializedName("extra_comment")
    private String extraComment;

    /**
     * Yes/no style flags such as hasTicket, deleted, invoicable and invoicePaid are ints, so they
     * default to 0 when the key is absent.
     */
    @SerializedName("has_ticket")
    private int hasTicket;

    @SerializedName("coordinates")
    private String coordinates;

    @SerializedName("country")
    private String country;

    @SerializedName("region")
    private String region;

    @SerializedName("city")
    private String city;

    @SerializedName("locality")
    private String locality;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("street")
    private String street;

    @SerializedName("building_number")
    private String buildingNumber;

    @SerializedName("building")
    private String building;

    @SerializedName("payfort_token")
    private String payfortToken;

    @SerializedName("merchant_reference")
    private String merchantReference;

    @SerializedName("fort_id")
    private String fortId;

    @SerializedName("location")
    private String location;

    @SerializedName("flat_number")
    private String flatNumber;

    @SerializedName("price_change_id")
    private String priceChangeId;

    @SerializedName("instructions")
    private String instructions;

    @SerializedName("payment_type")
    private int paymentType;

    @SerializedName("provider_comment")
    private String providerComment;

    @SerializedName("used_app")
    private String usedApp;

    @SerializedName("deleted")
    private int deleted;

    @SerializedName("completed_at")
    private String completedAt;

    @SerializedName("invoicable")
    private int invoicable;

    @SerializedName("invoice_paid")
    private int invoicePaid;

    @SerializedName("commission_rate")
    private double commissionRate;

    @SerializedName("invoice_id")
    private String invoiceId;

    @SerializedName("cod_charges")
    private double codCharges;

    /**
     * Held as a String, unlike the double amounts, so callers must parse it before doing
     * arithmetic.
     */
    @SerializedName("not_paid_amount")
    private String notPaidAmount;

    @SerializedName("promotion_id")
    private String promotionId;

    @SerializedName("sp_subsidy")
    private String spSubsidy;

    @SerializedName("cancellation_category")
    private String cancellationCategory;

    @SerializedName("submitted_at")
    private String submittedAt;

    @SerializedName("returned_at")
    private String returnedAt;

    @SerializedName("free_of_charge")
    private int freeOfCharge;

    @SerializedName("uses_wing")
    private String usesWing;

    @SerializedName("rs_ticket")
    private String rsTicket;

    @SerializedName("backjob")
    private int backjob;

    @SerializedName("is_switched")
    private int isSwitched;

    @SerializedName("reviewed_at")
    private String reviewedAt;

    @SerializedName("recurrence_id")
    private String recurrenceId;

    @SerializedName("refunded")
    private String refunded;

    @SerializedName("original_provider")
    private String originalProvider;

    @SerializedName("original_cancellation_category")
    private String originalCancellationCategory;

    @SerializedName("original_provider_cancel_reason")
    private String originalProviderCancelReason;

    @SerializedName("is_express")
    private int isExpress;

    @SerializedName("express_order_charge")
    private String expressOrderCharge;

    @SerializedName("permit")
    private String permit;

    @SerializedName("additional")
    private String additional;

    @SerializedName("customer_review")
    private String customerReview;

    @SerializedName("real_cancellation_category")
    private String realCancellationCategory;

    @SerializedName("real_cancellation_reason")
    private String realCancellationReason;

    @SerializedName("marketplace_seller_id")
    private String marketplaceSellerId;

    @SerializedName("request_type_charge")
    private int requestTypeCharge;

    @SerializedName("internal_ticket_status")
    private String internalTicketStatus;

    @SerializedName("internal_ticket_assign_to_id")
    private String internalTicketAssignToId;

    @SerializedName("internal_ticket_assign_by_id")
    private String internalTicketAssignById;

    @SerializedName("currency")
    private String currency;

    @SerializedName("internal_ticket_category")
    private String internalTicketCategory;

    @SerializedName("review_handled")
    private int reviewHandled;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("status_label")
    private String statusLabel;

    @SerializedName("payment_type_label")
    private String paymentTypeLabel;

    /**
     * Gson builds these lists from JSON arrays; when the key is absent the field stays null, so
     * callers must check for null before iterating.
     */
    @SerializedName("attributes")
    private List<RequestAttribute> attributes;

    @SerializedName("discountamount")
    private double discountAmount;

    @SerializedName("pricechanges")
    private List<PriceChange> priceChanges;

    /**
     * Each count is its own JSON value and is not computed from the matching list, so the count
     * and the list size can disagree.
     */
    @SerializedName("pricechangescount")
    private int priceChangesCount;

    @SerializedName("requestimages")
    private List<String> requestImages;

    @SerializedName("requestimagescount")
    private int requestImagesCount;

    @SerializedName("ticketscount")
    private int ticketsCount;

    @SerializedName("tickets")
    private List<ServiceRequestTicket> tickets;

    @SerializedName("commentscount")
    private int commentsCount;

    @SerializedName("customer_username")
    private String customerUsername;

    @SerializedName("customer_fullname")
    private String customerFullname;

    @SerializedName("customer_phone")
    private String customerPhone;

    /**
     * A nested object parceled with writeParcelable, so RequestActions must itself be Parcelable.
     */
    @SerializedName("actions")
    private RequestActions actions;

    /**
     * Has no SerializedName and is meant to be set locally through setState; it is still parceled,
     * as an ordinal.
     */
    private RequestStatuses.ItemState state;

    public long getId() {
        return id;
    }

    public double getCost() {
        return cost;
    }

    public int getStatus() {
        return status;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    public String getRequestType() {
        return requestType;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getExtraSerialNumber() {
        return extraSerialNumber;
    }

    public String getExtraComment() {
        return extraComment;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public String getLocality() {
        return locality;
    }

    public String getBuilding() {
        return building;
    }

    public String getLocation() {
        return location;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public int getFreeOfCharge() {
        return freeOfCharge;
    }

    public int getIsSwitched() {
        return isSwitched;
    }

    public String getAdditional() {
        return additional;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServiceName() {
        Log.d("GETTTTTTTTTTTTTTTTTTTTT", "getServiceName: "+serviceName);
        return serviceName;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getPaymentTypeLabel() {
        return paymentTypeLabel;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it also change this request.
     */
    public List<RequestAttribute> getAttributes() {
        return attributes;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public List<String> getRequestImages() {
        return requestImages;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }

    public List<ServiceRequestTicket> getTickets() {
        return tickets;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public String getCustomerFullname() {
        return customerFullname;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    /**
     * Null until setState is called, or after a Parcel that stored the -1 marker.
     */
    public ItemState getState() {
        return state;
    }

    public void setState(ItemState state) {
        this.state = state;
    }

    /**
     * 0 because nothing parceled here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written, including those with no getter; the order and the type of each write
     * must match the reads in the Parcel constructor exactly, or later fields are read from the
     * wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ids are written as longs and must be read with readLong; mixing in readInt
        // would shift every later read.
        dest.writeLong(this.id);
        dest.writeLong(this.customerId);
        dest.writeLong(this.serviceId);
        dest.writeDouble(this.cost);
        dest.writeString(this.createdAt);
        dest.writeLong(this.providerId);
        dest.writeInt(this.status);
        dest.writeString(this.selectedTime);
        dest.writeString(this.requestType);
        dest.writeDouble(this.originalPrice);
        dest.writeString(this.priceChangeReason);
        dest.writeString(this.uncompleteReason);
        dest.writeString(this.customerRating);
        dest.writeString(this.providerCancelReason);
        dest.writeString(this.customerCancelReason);
        dest.writeString(this.shipmentCollect);
        dest.writeString(this.shipmentReturn);
        dest.writeString(this.extraSerialNumber);
        dest.writeString(this.extraComment);
        dest.writeInt(this.hasTicket);
        dest.writeString(this.coordinates);
        dest.writeString(this.country);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.locality);
        dest.writeString(this.postcode);
        dest.writeString(this.street);
        dest.writeString(this.buildingNumber);
        dest.writeString(this.building);
        dest.writeString(this.payfortToken);
        dest.writeString(this.merchantReference);
        dest.writeString(this.fortId);
        dest.writeString(this.location);
        dest.writeString(this.flatNumber);
        dest.writeString(this.priceChangeId);
        dest.writeString(this.instructions);
        dest.writeInt(this.paymentType);
        dest.writeString(this.providerComment);
        dest.writeString(this.usedApp);
        dest.writeInt(this.deleted);
        dest.writeString(this.completedAt);
        dest.writeInt(this.invoicable);
        dest.writeInt(this.invoicePaid);
        dest.writeDouble(this.commissionRate);
        dest.writeString(this.invoiceId);
        dest.writeDouble(this.codCharges);
        dest.writeString(this.notPaidAmount);
        dest.writeString(this.promotionId);
        dest.writeString(this.spSubsidy);
        dest.writeString(this.cancellationCategory);
        dest.writeString(this.submittedAt);
        dest.writeString(this.returnedAt);
        dest.writeInt(this.freeOfCharge);
        dest.writeString(this.usesWing);
        dest.writeString(this.rsTicket);
        dest.writeInt(this.backjob);
        dest.writeInt(this.isSwitched);
        dest.writeString(this.reviewedAt);
        dest.writeString(this.recurrenceId);
        dest.writeString(this.refunded);
        dest.writeString(this.originalProvider);
        dest.writeString(this.originalCancellationCategory);
        dest.writeString(this.originalProviderCancelReason);
        dest.writeInt(this.isExpress);
        dest.writeString(this.expressOrderCharge);
        dest.writeString(this.permit);
        dest.writeString(this.additional);
        dest.writeString(this.customerReview);
        dest.writeString(this.realCancellationCategory);
        dest.writeString(this.realCancellationReason);
        dest.writeString(this.marketplaceSellerId);
        dest.writeInt(this.requestTypeCharge);
        dest.writeString(this.internalTicketStatus);
        dest.writeString(this.internalTicketAssignToId);
        dest.writeString(this.internalTicketAssignById);
        dest.writeString(this.currency);
        dest.writeString(this.internalTicketCategory);
        dest.writeInt(this.reviewHandled);
        dest.writeString(this.serviceName);
        dest.writeString(this.statusLabel);
        dest.writeString(this.paymentTypeLabel);
        // writeTypedList writes a marker for a null list, so a null list comes back as null rather
        // than empty.
        dest.writeTypedList(this.attributes);
        dest.writeDouble(this.discountAmount);
        dest.writeTypedList(this.priceChanges);
        dest.writeInt(this.priceChangesCount);
        // Strings go through writeStringList, so the reader must use createStringArrayList rather
        // than a typed list.
        dest.writeStringList(this.requestImages);
        dest.writeInt(this.requestImagesCount);
        dest.writeInt(this.ticketsCount);
        dest.writeTypedList(this.tickets);
        dest.writeInt(this.commentsCount);
        dest.writeString(this.customerUsername);
        dest.writeString(this.customerFullname);
        dest.writeString(this.customerPhone);
        // writeParcelable also records the class name, which is why the reader passes the
        // RequestActions class loader.
        dest.writeParcelable(this.actions, flags);
        // Null is written as -1, otherwise the enum ordinal; for example the third ItemState
        // constant is written as 2.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
    }

    /**
     * Used by Gson and other callers; it leaves every field at its default until filled.
     */
    public ServiceRequest() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
     * position in both methods.
     */
    protected ServiceRequest(Parcel in) {
        this.id = in.readLong();
        this.customerId = in.readLong();
        this.serviceId = in.readLong();
        this.cost = in.readDouble();
        this.createdAt = in.readString();
        this.providerId = in.readLong();
        this.status = in.readInt();
        this.selectedTime = in.readString();
        this.requestType = in.readString();
        this.originalPrice = in.readDouble();
        this.priceChangeReason = in.readString();
        this.uncompleteReason = in.readString();
        this.customerRating = in.readString();
        this.providerCancelReason = in.readString();
        this.customerCancelReason = in.readString();
        this.shipmentCollect = in.readString();
        this.shipmentReturn = in.readString();
        this.extraSerialNumber = in.readString();
        this.extraComment = in.readString();
        this.hasTicket = in.readInt();
        this.coordinates = in.readString();
        this.country = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.locality = in.readString();
        this.postcode = in.readString();
        this.street = in.readString();
        this.buildingNumber = in.readString();
        this.building = in.readString();
        this.payfortToken = in.readString();
        this.merchantReference = in.readString();
        this.fortId = in.readString();
        this.location = in.readString();
        this.flatNumber = in.readString();
        this.priceChangeId = in.readString();
        this.instructions = in.readString();
        this.paymentType = in.readInt();
        this.providerComment = in.readString();
        this.usedApp = in.readString();
        this.deleted = in.readInt();
        this.completedAt = in.readString();
        this.invoicable = in.readInt();
        this.invoicePaid = in.readInt();
        this.commissionRate = in.readDouble();
        this.invoiceId = in.readString();
        this.codCharges = in.readDouble();
        this.notPaidAmount = in.readString();
        this.promotionId = in.readString();
        this.spSubsidy = in.readString();
        this.cancellationCategory = in.readString();
        this.submittedAt = in.readString();
        this.returnedAt = in.readString();
        this.freeOfCharge = in.readInt();
        this.usesWing = in.readString();
        this.rsTicket = in.readString();
        this.backjob = in.readInt();
        this.isSwitched = in.readInt();
        this.reviewedAt = in.readString();
        this.recurrenceId = in.readString();
        this.refunded = in.readString();
        this.originalProvider = in.readString();
        this.originalCancellationCategory = in.readString();
        this.originalProviderCancelReason = in.readString();
        this.isExpress = in.readInt();
        this.expressOrderCharge = in.readString();
        this.permit = in.readString();
        this.additional = in.readString();
        this.customerReview = in.readString();
        this.realCancellationCategory = in.readString();
        this.realCancellationReason = in.readString();
        this.marketplaceSellerId = in.readString();
        this.requestTypeCharge = in.readInt();
        this.internalTicketStatus = in.readString();
        this.internalTicketAssignToId = in.readString();
        this.internalTicketAssignById = in.readString();
        this.currency = in.readString();
        this.internalTicketCategory = in.readString();
        this.reviewHandled = in.readInt();
        this.serviceName = in.readString();
        this.statusLabel = in.readString();
        this.paymentTypeLabel = in.readString();
        // createTypedArrayList needs the element type's CREATOR and returns null when the
        // null-list marker was written.
        this.attributes = in.createTypedArrayList(RequestAttribute.CREATOR);
        this.discountAmount = in.readDouble();
        this.priceChanges = in.createTypedArrayList(PriceChange.CREATOR);
        this.priceChangesCount = in.readInt();
        this.requestImages = in.createStringArrayList();
        this.requestImagesCount = in.readInt();
        this.ticketsCount = in.readInt();
        this.tickets = in.createTypedArrayList(ServiceRequestTicket.CREATOR);
        this.commentsCount = in.readInt();
        this.customerUsername = in.readString();
        this.customerFullname = in.readString();
        this.customerPhone = in.readString();
        // The class loader lets the Parcel find RequestActions by the class name stored with it.
        this.actions = in.readParcelable(RequestActions.class.getClassLoader());
        int tmpState = in.readInt();
        // -1 restores null, and any other value indexes ItemState.values(); for example 2 gives
        // the third constant, so reordering the enum changes what a stored ordinal means.
        this.state = tmpState == -1 ? null : ItemState.values()[tmpState];
    }

    /**
     * The platform looks up this public static field by the name CREATOR to rebuild the object,
     * and newArray lets it allocate typed arrays.
     */
    public static final Creator<ServiceRequest> CREATOR = new Creator<ServiceRequest>() {
        @Override
        public ServiceRequest createFromParcel(Parcel source) {
            return new ServiceRequest(source);
        }

        @Override
        public ServiceRequest[] newArray(int size) {
            return new ServiceRequest[size];
        }
    };
}
