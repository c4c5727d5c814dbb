/*
 * Parsed reply holding the ArtesEntry list found under the JSON key "entry", which can also travel
 * through an Android Parcel.
 */
package it.ixdevex.muam.network.reply;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.bean.ArtesEntry;

import java.util.List;

public class ArtesIndexReply extends BaseReply implements Parcelable {

    @SerializedName("entry")
    private List<ArtesEntry> artesEntries;

    public List<ArtesEntry> getArtesEntries() {
        return artesEntries;
    }

    @Override
    public String toString() {
        return "ArtesIndexReply{" +
                "artesEntries=" + artesEntries +
                '}';
    }

    public ArtesIndexReply() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the entry list is written, so any state inherited from BaseReply is not carried; a
        // null list comes back as null.
        dest.writeTypedList(this.artesEntries);
    }

    protected ArtesIndexReply(Parcel in) {
        // Must read in the same order writeToParcel writes, using ArtesEntry.CREATOR for the
        // items.
        this.artesEntries = in.createTypedArrayList(ArtesEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArtesIndexReply> CREATOR = new Parcelable.Creator<ArtesIndexReply>() {
        @Override
        public ArtesIndexReply createFromParcel(Parcel source) {
            return new ArtesIndexReply(source);
        }

        @Override
        public ArtesIndexReply[] newArray(int size) {
            return new ArtesIndexReply[size];
        }
    };
}
