/*
 * Gson fills the sound URL, the icon and the position on top of the fields AudioVideo holds.
 * Parceling chains through the superclass first, and the three own fields follow in one fixed
 * order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Audio entry of a story step: the sound, the icon shown while it plays and where the icon
 * stands. Filled by Gson and passed between components as a Parcelable.
 */
public class Audio extends AudioVideo implements Parcelable {

    @SerializedName("url")
    private String url;

    @SerializedName("icon")
    private String icon;

    @SerializedName("position")
    private Position position;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Position getPosition() {
        return position;
    }

    public Audio() {
    }

    /**
     * Reads the superclass state first, then each field in the order writeToParcel writes it.
     */
    private Audio(Parcel in) {
        super(in);
        this.url = in.readString();
        this.icon = in.readString();
        // Position's class loader is passed so that the nested Parcelable can be unmarshalled. A
        // null position comes back null.
        this.position = in.readParcelable(Position.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state is written first with flags 0, matching the super(in) call that reads
        // it back before this class's own fields.
        super.writeToParcel(dest, 0);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        // The position is written as a nested Parcelable, and its class name is stored along with
        // it.
        dest.writeParcelable(this.position, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
