/*
 * Gson fills the title and URL of a multimedia item from JSON, and the Parcelable methods carry
 * both strings in a fixed order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the "multimedia" list: its title and its URL.
 */
public class ArtesMultimedia implements Parcelable {

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title is written before the URL, the same order in which the Parcel constructor
        // reads them back.
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    public ArtesMultimedia() {
    }

    protected ArtesMultimedia(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<ArtesMultimedia> CREATOR = new Parcelable.Creator<ArtesMultimedia>() {
        @Override
        public ArtesMultimedia createFromParcel(Parcel source) {
            return new ArtesMultimedia(source);
        }

        @Override
        public ArtesMultimedia[] newArray(int size) {
            return new ArtesMultimedia[size];
        }
    };
}
