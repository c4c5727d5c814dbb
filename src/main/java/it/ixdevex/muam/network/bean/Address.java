/*
 * Gson fills the street and coordinates from JSON. The object crosses components as a Parcelable,
 * written and read in the same field order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A story's address: the street and the point it stands on.
 */
public class Address implements Parcelable {

    @SerializedName("street")
    private String street;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public String getStreet() {
        return street;
    }

    /**
     * A new LatLng on every call. Coordinates missing from the JSON stay 0.0, which places the
     * point at 0,0.
     */
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: street, latitude, longitude.
        dest.writeString(this.street);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public Address() {
    }

    protected Address(Parcel in) {
        this.street = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
