/*
 * Response wrapping a list of personnel under the JSON key "data", filled by Gson and passed as a
 * Parcelable; writeToParcel stores only that typed list, and the parcel constructor rebuilds it
 * with Personnel.CREATOR.
 */
package com.lorleto.provider.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorleto.provider.models.Personnel;

import java.util.List;

public class EmployeesPage implements Parcelable {

    @SerializedName("data")
    private List<Personnel> data;

    public EmployeesPage() {

    }

    public List<Personnel> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and comes back null rather than empty, so callers of
        // getData must allow for null.
        dest.writeTypedList(this.data);
    }

    protected EmployeesPage(Parcel in) {
        this.data = in.createTypedArrayList(Personnel.CREATOR);
    }

    public static final Creator<EmployeesPage> CREATOR = new Creator<EmployeesPage>() {
            @Override
            public EmployeesPage createFromParcel(Parcel source) {
                return new EmployeesPage(source);
            }

            @Override
            public EmployeesPage[] newArray(int size) {
                return new EmployeesPage[size];
            }
        };
}
