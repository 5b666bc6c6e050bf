/*
 * Holds the fields of a push message's data map so they can travel as a Parcelable extra inside
 * the notification intent. Values are filled through setters and written to a Parcel field by
 * field. The protected constructor reads them back in exactly the same order and types, and
 * CREATOR exposes that constructor to the platform. The SerializedName annotations map each field
 * to a JSON key of the same name for Gson.
 */
package com.lorleto.provider.fcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushPayload implements Parcelable {

    /**
     * The only field that parsePayload requires; it is parsed with no fallback value.
     */
    @SerializedName("type")              private int type;
    @SerializedName("contentAvailable")  private int contentAvailable;
    @SerializedName("relatedId")         private long relatedId;
    @SerializedName("summaryText")       private String summaryText;
    @SerializedName("message")           private String message;
    @SerializedName("priority")          private int priority;
    @SerializedName("title")             private String title;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContentAvailable(int contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

    public long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(long relatedId) {
        this.relatedId = relatedId;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in PushPayload(Parcel). A new field has to be
        // added at the same position in both, or every later value is read into the wrong field.
        dest.writeInt(this.type);
        dest.writeInt(this.contentAvailable);
        dest.writeLong(this.relatedId);
        dest.writeString(this.summaryText);
        dest.writeString(this.message);
        dest.writeInt(this.priority);
        dest.writeString(this.title);
    }

    /**
     * Leaves numbers at 0 and strings null until the setters run.
     */
    public PushPayload() {
    }

    /**
     * Reads in the same order writeToParcel wrote: int, int, long, three strings with the priority
     * int between the last two.
     */
    protected PushPayload(Parcel in) {
        this.type = in.readInt();
        this.contentAvailable = in.readInt();
        this.relatedId = in.readLong();
        this.summaryText = in.readString();
        this.message = in.readString();
        this.priority = in.readInt();
        this.title = in.readString();
    }

    /**
     * The platform looks this field up by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<PushPayload> CREATOR = new Creator<PushPayload>() {
        @Override
        public PushPayload createFromParcel(Parcel source) {
            return new PushPayload(source);
        }

        @Override
        public PushPayload[] newArray(int size) {
            return new PushPayload[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }
}
