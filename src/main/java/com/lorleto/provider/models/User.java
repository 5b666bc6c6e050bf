/*
 * Models a user account as received in JSON. Gson fills the fields by their SerializedName keys,
 * and the class can be passed between components as a Parcelable and shown in chat through IUser.
 * The IUser methods adapt it: getId turns the int id into text, getName returns the username and
 * getAvatar returns the image value. Writing to a Parcel and the protected Parcel constructor go
 * through all fields in one fixed order. Booleans are stored as single bytes, and the nested
 * GroupDetail is stored as a Parcelable of its own.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.chat.common.models.IUser;

public class User implements Parcelable, IUser {

    /**
     * Kept as an int here; the IUser getId returns it as a string.
     */
    @SerializedName("id")                         private int id;
    @SerializedName("account_id")                 private int accountId;
    @SerializedName("username")                   private String username;
    @SerializedName("email")                      private String email;
    @SerializedName("status")                     private int status;
    @SerializedName("firstname")                  private String firstname;
    @SerializedName("lastname")                   private String lastname;
    @SerializedName("gender")                     private int gender;
    @SerializedName("birthdate")                  private String birthdate;
    @SerializedName("trade_licence_number")       private String tradeLicenceNumber;
    @SerializedName("phone")                      private String phone;
    @SerializedName("building")                   private String building;
    @SerializedName("building_number")            private String buildingNumber;
    @SerializedName("street")                     private String street;
    @SerializedName("postcode")                   private String postcode;
    @SerializedName("locality")                   private String locality;
    @SerializedName("city")                       private String city;
    @SerializedName("region")                     private String region;
    @SerializedName("country")                    private String country;
    /**
     * A JSON number that may be fractional, so it is kept as a double and written with
     * writeDouble.
     */
    @SerializedName("covered_area")               private double coveredArea;
    @SerializedName("image")                      private String image;
    @SerializedName("coordinates")                private String coordinates;
    @SerializedName("schedule")                   private String schedule;
    @SerializedName("location")                   private String location;
    /**
     * This and the other int flags below are kept as the ints the JSON carries and are not
     * converted to booleans here.
     */
    @SerializedName("is_laundry")                 private int isLaundry;
    @SerializedName("seller_note")                private String sellerNote;
    @SerializedName("can_use_other_courier")      private int canUseOtherCourier;
    @SerializedName("can_cod")                    private int canCod;
    @SerializedName("alt_phone")                  private String altPhone;
    /**
     * Part of the Parcel like every other field, so it travels with any parcelled copy of the
     * user.
     */
    @SerializedName("access_token")               private String accessToken;
    @SerializedName("regid")                      private String regid;
    @SerializedName("platform")                   private String platform;
    @SerializedName("billing_name")               private String billingName;
    @SerializedName("billing_country")            private String billingCountry;
    @SerializedName("billing_region")             private String billingRegion;
    @SerializedName("billing_city")               private String billingCity;
    @SerializedName("billing_address")            private String billingAddress;
    @SerializedName("billing_poscode")            private String billingPoscode;
    @SerializedName("payment_cycle")              private int paymentCycle;
    @SerializedName("bank_branch")                private String bankBranch;
    @SerializedName("bank_account_name")          private String bankAccountName;
    @SerializedName("bank_account_id")            private String bankAccountId;
    @SerializedName("can_view_customer_info")     private int canViewCustomerInfo;
    @SerializedName("switchable")                 private int switchable;
    /**
     * One of only two true booleans in the model, along with isAdmin; both are parcelled as one
     * byte each.
     */
    @SerializedName("locked")                     private boolean locked;
    @SerializedName("login_attempts")             private int loginAttempts;
    @SerializedName("last_login")                 private String lastLogin;
    @SerializedName("ip_address")                 private String ipAddress;
    @SerializedName("can_use_internal_ticket")    private int canUseInternalTicket;
    @SerializedName("timezone")                   private String timezone;
    @SerializedName("currency")                   private String currency;
    /**
     * Declared long, so the JSON value must be a whole number within long range for Gson to read
     * it.
     */
    @SerializedName("vat_registeration_id")       private long vatRegisterationId;
    @SerializedName("vat_registeration_document_filename")private String vatRegisterationDocumentFilename;
    @SerializedName("trade_license_document_filename")    private String tradeLicenseDocumentFilename;
    /**
     * Nested object from the "group_info" key. It may be null, and writeParcelable and
     * readParcelable carry a null through unchanged.
     */
    @SerializedName("group_info")                 private GroupDetail groupInfo;
    @SerializedName("is_admin")                   private boolean isAdmin;

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCountry() {
        return country;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public GroupDetail getGroupInfo() {
        return groupInfo;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Converts the numeric id for the chat interface, for example 42 becomes "42"; an unset id
     * gives "0".
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Uses the username, not the first and last name.
     */
    @Override
    public String getName() {
        return username;
    }

    /**
     * Returns the raw "image" value as the avatar; no URL is built here.
     */
    @Override
    public String getAvatar() {
        return image;
    }

    /**
     * Writes all fields in declaration order. Each write has a matching read at the same position
     * in User(Parcel), so adding, removing or reordering a field means changing both places the
     * same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.accountId);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeInt(this.status);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeInt(this.gender);
        dest.writeString(this.birthdate);
        dest.writeString(this.tradeLicenceNumber);
        dest.writeString(this.phone);
        dest.writeString(this.building);
        dest.writeString(this.buildingNumber);
        dest.writeString(this.street);
        dest.writeString(this.postcode);
        dest.writeString(this.locality);
        dest.writeString(this.city);
        dest.writeString(this.region);
        dest.writeString(this.country);
        dest.writeDouble(this.coveredArea);
        dest.writeString(this.image);
        dest.writeString(this.coordinates);
        dest.writeString(this.schedule);
        dest.writeString(this.location);
        dest.writeInt(this.isLaundry);
        dest.writeString(this.sellerNote);
        dest.writeInt(this.canUseOtherCourier);
        dest.writeInt(this.canCod);
        dest.writeString(this.altPhone);
        dest.writeString(this.accessToken);
        dest.writeString(this.regid);
        dest.writeString(this.platform);
        dest.writeString(this.billingName);
        dest.writeString(this.billingCountry);
        dest.writeString(this.billingRegion);
        dest.writeString(this.billingCity);
        dest.writeString(this.billingAddress);
        dest.writeString(this.billingPoscode);
        dest.writeInt(this.paymentCycle);
        dest.writeString(this.bankBranch);
        dest.writeString(this.bankAccountName);
        dest.writeString(this.bankAccountId);
        dest.writeInt(this.canViewCustomerInfo);
        dest.writeInt(this.switchable);
        // true becomes 1 and false becomes 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.loginAttempts);
        dest.writeString(this.lastLogin);
        dest.writeString(this.ipAddress);
        dest.writeInt(this.canUseInternalTicket);
        dest.writeString(this.timezone);
        dest.writeString(this.currency);
        // Written as a long to match the field type; reading it back with readInt would shift
        // every following field.
        dest.writeLong(this.vatRegisterationId);
        dest.writeString(this.vatRegisterationDocumentFilename);
        dest.writeString(this.tradeLicenseDocumentFilename);
        // Writes the class name followed by GroupDetail's own fields, passing the caller's flags
        // through.
        dest.writeParcelable(this.groupInfo, flags);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
    }

    /**
     * No-argument constructor, which Gson uses when creating instances before filling the fields.
     */
    public User() {
    }

    /**
     * Mirrors writeToParcel step by step; each read must use the same type and position as its
     * write.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.accountId = in.readInt();
        this.username = in.readString();
        this.email = in.readString();
        this.status = in.readInt();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.gender = in.readInt();
        this.birthdate = in.readString();
        this.tradeLicenceNumber = in.readString();
        this.phone = in.readString();
        this.building = in.readString();
        this.buildingNumber = in.readString();
        this.street = in.readString();
        this.postcode = in.readString();
        this.locality = in.readString();
        this.city = in.readString();
        this.region = in.readString();
        this.country = in.readString();
        this.coveredArea = in.readDouble();
        this.image = in.readString();
        this.coordinates = in.readString();
        this.schedule = in.readString();
        this.location = in.readString();
        this.isLaundry = in.readInt();
        this.sellerNote = in.readString();
        this.canUseOtherCourier = in.readInt();
        this.canCod = in.readInt();
        this.altPhone = in.readString();
        this.accessToken = in.readString();
        this.regid = in.readString();
        this.platform = in.readString();
        this.billingName = in.readString();
        this.billingCountry = in.readString();
        this.billingRegion = in.readString();
        this.billingCity = in.readString();
        this.billingAddress = in.readString();
        this.billingPoscode = in.readString();
        this.paymentCycle = in.readInt();
        this.bankBranch = in.readString();
        this.bankAccountName = in.readString();
        this.bankAccountId = in.readString();
        this.canViewCustomerInfo = in.readInt();
        this.switchable = in.readInt();
        this.locked = in.readByte() != 0;
        this.loginAttempts = in.readInt();
        this.lastLogin = in.readString();
        this.ipAddress = in.readString();
        this.canUseInternalTicket = in.readInt();
        this.timezone = in.readString();
        this.currency = in.readString();
        this.vatRegisterationId = in.readLong();
        this.vatRegisterationDocumentFilename = in.readString();
        this.tradeLicenseDocumentFilename = in.readString();
        // The class loader is needed to load GroupDetail from the class name written to the
        // Parcel.
        this.groupInfo = in.readParcelable(GroupDetail.class.getClassLoader());
        // Last value read, matching the last byte written, so a Parcel holding a user ends after
        // the isAdmin byte.
        this.isAdmin = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; the platform finds it by the exact name CREATOR.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are among the written fields.
        return 0;
    }
}
