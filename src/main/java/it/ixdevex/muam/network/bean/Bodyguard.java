/*
 * Describes one bodyguard entry, with a description, icon, id and name read from JSON under
 * bodyguard_ keys. Only the description and the name can be changed after parsing; the icon and id
 * stay as parsed. All four strings are parcelled in the fixed order description, icon, id, name,
 * which the Parcel constructor mirrors.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Bodyguard implements Parcelable {
    @SerializedName("bodyguard_description")
    private String bodyguardDescription;
    @SerializedName("bodyguard_icon")
    private String bodyguardIcon;
    @SerializedName("bodyguard_id")
    private String bodyguardId;
    @SerializedName("bodyguard_name")
    private String bodyguardName;

    public String getBodyguardDescription() {
        return bodyguardDescription;
    }

    public String getBodyguardIcon() {
        return bodyguardIcon;
    }

    public String getBodyguardId() {
        return bodyguardId;
    }

    public String getBodyguardName() {
        return bodyguardName;
    }

    /**
     * Replaces the parsed description; the new value is what writeToParcel carries over.
     */
    public void setBodyguardDescription(String bodyguardDescription) {
        this.bodyguardDescription = bodyguardDescription;
    }

    /**
     * Replaces the parsed name; icon and id have no setters and cannot be changed this way.
     */
    public void setBodyguardName(String bodyguardName) {
        this.bodyguardName = bodyguardName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bodyguardDescription);
        dest.writeString(this.bodyguardIcon);
        dest.writeString(this.bodyguardId);
        dest.writeString(this.bodyguardName);
    }

    public Bodyguard() {
    }

    /**
     * Reads the four strings in writeToParcel's order; writeString and readString keep a null
     * field null.
     */
    protected Bodyguard(Parcel in) {
        this.bodyguardDescription = in.readString();
        this.bodyguardIcon = in.readString();
        this.bodyguardId = in.readString();
        this.bodyguardName = in.readString();
    }

    public static final Parcelable.Creator<Bodyguard> CREATOR = new Parcelable.Creator<Bodyguard>() {
        public Bodyguard createFromParcel(Parcel source) {
            return new Bodyguard(source);
        }

        public Bodyguard[] newArray(int size) {
            return new Bodyguard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
