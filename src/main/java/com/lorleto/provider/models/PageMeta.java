/*
 * Holds the paging numbers that Gson reads for a page and lets them travel as a Parcelable; the
 * five ints are written and read back in one fixed order.
 */
package com.lorleto.provider.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Paging data of a notices or complaints page. itemCount is the number of items on this page.
 */
public class PageMeta implements Parcelable {

    @SerializedName("total")
    private int total;

    @SerializedName("perPage")
    private int perPage;

    @SerializedName("itemCount")
    private int itemCount;

    /**
     * page and pages are parcelled but have no getters, so only total, perPage and itemCount reach
     * callers.
     */
    @SerializedName("page")
    private int page;

    @SerializedName("pages")
    private int pages;

    public PageMeta() {
    }

    public int getTotal() {
        return total;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as total, perPage, itemCount, page, pages. A Parcel carries no field names, so
        // the constructor must read them in that same order.
        dest.writeInt(this.total);
        dest.writeInt(this.perPage);
        dest.writeInt(this.itemCount);
        dest.writeInt(this.page);
        dest.writeInt(this.pages);
    }

    protected PageMeta(Parcel in) {
        this.total = in.readInt();
        this.perPage = in.readInt();
        this.itemCount = in.readInt();
        this.page = in.readInt();
        this.pages = in.readInt();
    }

    public static final Creator<PageMeta> CREATOR = new Creator<PageMeta>() {
        @Override
        public PageMeta createFromParcel(Parcel source) {
            return new PageMeta(source);
        }

        @Override
        public PageMeta[] newArray(int size) {
            return new PageMeta[size];
        }
    };
}
