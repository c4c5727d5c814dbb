/*
 * Wraps the list of multimedia items parsed from the JSON "multimedia" array and lets callers look
 * up the URL of the item titled "stories". The list is parcelled as a typed list and rebuilt with
 * ArtesMultimedia.CREATOR, so both sides depend on that element type.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtesEntry implements Parcelable {
    @SerializedName("multimedia")
    private List<ArtesMultimedia> artesMultimedias;

    private static final String TAG_STORIES = "stories";

    public List<ArtesMultimedia> getArtesMultimedias() {
        return artesMultimedias;
    }

    /**
     * Returns the URL of the first item whose title equals "stories" exactly, case included. It
     * returns null when the list is absent or no item matches, e.g. titles ["video", "stories"]
     * give the second item's URL.
     */
    public String getStoriesUrl() {
        if (artesMultimedias == null)
            return null;
        for (ArtesMultimedia multimedia : artesMultimedias) {
            if (multimedia.getTitle().equals(TAG_STORIES))
                return multimedia.getUrl();
        }
        return null;
    }

    @Override
    public String toString() {
        return "ArtesEntry{" +
                "artesMultimedias=" + artesMultimedias +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.artesMultimedias);
    }

    public ArtesEntry() {
    }

    protected ArtesEntry(Parcel in) {
        // A null list written by writeTypedList is restored as null, so the null check in
        // getStoriesUrl still matters after unparcelling.
        this.artesMultimedias = in.createTypedArrayList(ArtesMultimedia.CREATOR);
    }

    public static final Parcelable.Creator<ArtesEntry> CREATOR = new Parcelable.Creator<ArtesEntry>() {
        @Override
        public ArtesEntry createFromParcel(Parcel source) {
            return new ArtesEntry(source);
        }

        @Override
        public ArtesEntry[] newArray(int size) {
            return new ArtesEntry[size];
        }
    };
}
