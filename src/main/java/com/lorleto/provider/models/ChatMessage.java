/*
 * Holds one chat message that Gson fills from JSON and shows to the chat UI through IMessage.
 * getText turns HTML into plain text, getCreatedAt parses day and time into a Date, and getUser
 * builds a User from name, avatar and accountType. It is Parcelable: eight fields are written in a
 * fixed order and read back in the same order, and the id is not one of them.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.chat.common.models.IMessage;
import com.lorleto.provider.chat.common.models.IUser;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ChatMessage implements Parcelable, IMessage {
    private static final String TAG = ChatMessage.class.getSimpleName();

    @SerializedName("text")
    private String text;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("type")
    private String type;

    @SerializedName("label")
    private String label;

    @SerializedName("day")
    private String day;

    @SerializedName("time")
    private String time;

    @SerializedName("account_type")
    private int accountType;

    /**
     * Parses the joined day and time as weekday, then day-month-year, then 24-hour time, using the
     * device locale, so weekday names must be in that locale's language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd-MM-yyyy HH:mm", Locale.getDefault());

    /**
     * Transient and random for each instance, so Gson skips it and it is not parceled; a copy
     * rebuilt from a Parcel or from JSON gets a new id.
     */
    private final transient String id = UUID.randomUUID().toString();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        // Null text stays null; otherwise markup is dropped and only the plain characters are
        // returned.
        return text != null? AppUtils.fromHtmlCompat(text).toString() : null;
    }

    @Override
    public Date getCreatedAt() {

        // Either part missing, or a parse failure, falls back to the current time, so the result
        // is never null but can differ between calls.
        if (getDay() != null && getTime() != null) {
            try {
                final String date = String.format("%s %s", getDay().trim(), getTime().trim());
                return dateFormat.parse(date);
            } catch (ParseException e) {
                Logger.error(TAG, e.getMessage());
                return Calendar.getInstance().getTime();
            }
        } else {
            return Calendar.getInstance().getTime();
        }

    }

    @Override
    public IUser getUser() {
        return buildUser();
    }

    public User buildUser() {
        User user = new User();
        // Any accountType other than 30, including the default 0, gives user id 20; only 30 gives
        // 30.
        user.setId(accountType != 30 ? 20 : 30);
        user.setUsername(name);
        user.setImage(avatar);
        return user;
    }

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.type);
        dest.writeString(this.label);
        dest.writeString(this.day);
        dest.writeString(this.time);
        dest.writeInt(this.accountType);
    }

    public ChatMessage() {
    }

    protected ChatMessage(Parcel in) {
        this.text = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.type = in.readString();
        this.label = in.readString();
        this.day = in.readString();
        this.time = in.readString();
        this.accountType = in.readInt();
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
