/*
 * Response for one page of notifications with a "meta" paging object, filled by Gson and passed as
 * a Parcelable. The parcel holds the typed notification list followed by the meta object, and the
 * constructor reads them back in that same order.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.Notification;
import com.lorleto.provider.models.PageMeta;

import java.util.List;

public class NoticesPage implements Parcelable {

    @SerializedName("notifications")
    private List<Notification> notifications;

    @SerializedName("meta")
    private PageMeta meta;


    public NoticesPage() {

    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public PageMeta getMeta() {
        return meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.notifications);
        // writeParcelable writes the class name before the object, so the reader below passes
        // PageMeta's class loader to resolve it; a null meta round-trips as null.
        dest.writeParcelable(this.meta, flags);
    }

    protected NoticesPage(Parcel in) {
        this.notifications = in.createTypedArrayList(Notification.CREATOR);
        this.meta = in.readParcelable(PageMeta.class.getClassLoader());
    }

    public static final Creator<NoticesPage> CREATOR = new Creator<NoticesPage>() {
            @Override
            public NoticesPage createFromParcel(Parcel source) {
                return new NoticesPage(source);
            }

            @Override
            public NoticesPage[] newArray(int size) {
                return new NoticesPage[size];
            }
        };
}
