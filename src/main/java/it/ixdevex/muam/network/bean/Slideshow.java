/*
 * Groups a base content string with an ordered list of Media parsed from JSON, and parcels both.
 * The list is written as typed Media entries and rebuilt through Media.CREATOR, so the order of
 * the list is kept.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Slideshow implements Parcelable {

    @SerializedName("baseContent")
    private String baseContent;

    @SerializedName("media")
    private List<Media> medias;

    public String getBaseContent() {
        return baseContent;
    }

    public List<Media> getMedias() {
        return medias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.baseContent);
        // writeTypedList writes the size and then each Media without class names, so the reader
        // must use Media.CREATOR. A null list is written as -1 and read back as null.
        dest.writeTypedList(this.medias);
    }

    public Slideshow() {
    }

    protected Slideshow(Parcel in) {
        this.baseContent = in.readString();
        this.medias = in.createTypedArrayList(Media.CREATOR);
    }

    public static final Parcelable.Creator<Slideshow> CREATOR = new Parcelable.Creator<Slideshow>() {
        @Override
        public Slideshow createFromParcel(Parcel source) {
            return new Slideshow(source);
        }

        @Override
        public Slideshow[] newArray(int size) {
            return new Slideshow[size];
        }
    };
}
