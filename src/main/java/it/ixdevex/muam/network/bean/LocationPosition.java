/*
 * Stores a latitude, a longitude and an integer distance from JSON. It parcels them as two floats
 * and an int, and converts the coordinates to a Maps LatLng.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class LocationPosition implements Parcelable{


    @SerializedName("latitude")
    private float latitude;
    @SerializedName("longitude")
    private float longitude;
    @SerializedName("distance")
    private int distance;

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Widens the float coordinates to double and builds a new LatLng on each call. The rounding
     * already applied when the values were stored as floats stays in the result.
     */
    public LatLng getLatLng(){
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order latitude, longitude, distance must match the order the private Parcel
        // constructor reads.
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        dest.writeInt(this.distance);
    }

    public LocationPosition() {
    }

    private LocationPosition(Parcel in) {
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.distance = in.readInt();
    }

    public static final Parcelable.Creator<LocationPosition> CREATOR = new Parcelable.Creator<LocationPosition>() {
        @Override
        public LocationPosition createFromParcel(Parcel source) {
            return new LocationPosition(source);
        }

        @Override
        public LocationPosition[] newArray(int size) {
            return new LocationPosition[size];
        }
    };
}
