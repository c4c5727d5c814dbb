/*
 * Gson fills a shop's street and city from JSON. Both strings are parceled in a fixed order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The street and city of a shop's location.
 */
public class LocationAddress implements Parcelable {

    @SerializedName("street")
    private String street;

    @SerializedName("city")
    private String city;

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Street then city, the same order the Parcel constructor reads.
        dest.writeString(this.street);
        dest.writeString(this.city);
    }

    public LocationAddress() {
    }

    protected LocationAddress(Parcel in) {
        this.street = in.readString();
        this.city = in.readString();
    }

    public static final Parcelable.Creator<LocationAddress> CREATOR = new Parcelable.Creator<LocationAddress>() {
        @Override
        public LocationAddress createFromParcel(Parcel source) {
            return new LocationAddress(source);
        }

        @Override
        public LocationAddress[] newArray(int size) {
            return new LocationAddress[size];
        }
    };
}
