/*
 * Pairs a position and an address parsed from JSON and passes both through a Parcel as nested
 * Parcelables.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Location implements Parcelable {

    @SerializedName("position")
    private LocationPosition position;

    @SerializedName("address")
    private LocationAddress address;

    public LocationPosition getPosition() {
        return position;
    }

    public LocationAddress getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes each nested object together with its class name, so a null
        // position or address comes back as null. The constructor must read them in this same
        // order.
        dest.writeParcelable(this.position, 0);
        dest.writeParcelable(this.address, 0);
    }

    public Location() {
    }

    private Location(Parcel in) {
        // The class loaders of the concrete classes are passed so that the nested CREATORs can be
        // found.
        this.position = in.readParcelable(LocationPosition.class.getClassLoader());
        this.address = in.readParcelable(LocationAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
