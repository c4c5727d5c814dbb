/*
 * Holds the next and previous texts and an optional Overlay as read from JSON, and moves them
 * across a Parcel. The overlay is written as a nested Parcelable and read back with Overlay's
 * class loader, so a null overlay stays null on both sides.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Blocking implements Parcelable {

    @SerializedName("next_text")
    private String nextText;

    @SerializedName("previous_text")
    private String previousText;

    @SerializedName("overlay")
    private Overlay overlay;

    public String getNextText() {
        return nextText;
    }

    public String getPreviousText() {
        return previousText;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nextText);
        dest.writeString(this.previousText);
        // The nested overlay is written with flags 0, not the flags passed in by the caller.
        dest.writeParcelable(this.overlay, 0);
    }

    public Blocking() {
    }

    /**
     * Reads next text, previous text, then the overlay, the exact order writeToParcel uses.
     */
    protected Blocking(Parcel in) {
        this.nextText = in.readString();
        this.previousText = in.readString();
        this.overlay = in.readParcelable(Overlay.class.getClassLoader());
    }

    public static final Parcelable.Creator<Blocking> CREATOR = new Parcelable.Creator<Blocking>() {
        public Blocking createFromParcel(Parcel source) {
            return new Blocking(source);
        }

        public Blocking[] newArray(int size) {
            return new Blocking[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
