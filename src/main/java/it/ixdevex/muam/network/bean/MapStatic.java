/*
 * Wraps a single url string from JSON and carries it through a Parcel. The one-field write in
 * writeToParcel and the read in the Parcel constructor must stay paired.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapStatic implements Parcelable {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null url is written as a null string and read back as null.
        dest.writeString(this.url);
    }

    public MapStatic() {
    }

    protected MapStatic(Parcel in) {
        this.url = in.readString();
    }

    public static final Parcelable.Creator<MapStatic> CREATOR = new Parcelable.Creator<MapStatic>() {
        @Override
        public MapStatic createFromParcel(Parcel source) {
            return new MapStatic(source);
        }

        @Override
        public MapStatic[] newArray(int size) {
            return new MapStatic[size];
        }
    };
}
