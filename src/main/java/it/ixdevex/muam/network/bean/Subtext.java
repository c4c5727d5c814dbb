/*
 * Holds one subtitle entry parsed by Gson: an id, the id it depends on, a delayed start, a
 * duration and the text, where only the text can be replaced after parsing. It is a Parcelable
 * whose writeToParcel and private Parcel constructor handle the five fields in declaration order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subtext implements Parcelable {

    @SerializedName("id")
    private String id;
    /**
     * Stored as given; nothing in this class interprets it.
     */
    @SerializedName("depends_on")
    private String dependsOn;
    /**
     * delayedStart and duration are plain ints whose unit is not set here; both stay 0 when their
     * keys are missing.
     */
    @SerializedName("delayedStart")
    private int delayedStart;
    @SerializedName("duration")
    private int duration;
    @SerializedName("text")
    private String text;

    //<editor-fold desc="Getter">
    public String getId() {
        return id;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public int getDelayedStart() {
        return delayedStart;
    }

    public int getDuration() {
        return duration;
    }

    public String getText() {
        return text;
    }
    //</editor-fold>

    public void setText(String text) {
        this.text = text;
    }

    //<editor-fold desc="Parcelable">
    public Subtext() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.dependsOn);
        dest.writeInt(this.delayedStart);
        dest.writeInt(this.duration);
        dest.writeString(this.text);
    }

    /**
     * Private, so only CREATOR calls it; reads the fields in the same order writeToParcel writes
     * them.
     */
    private Subtext(Parcel in) {
        this.id = in.readString();
        this.dependsOn = in.readString();
        this.delayedStart = in.readInt();
        this.duration = in.readInt();
        this.text = in.readString();
    }

    /**
     * Static CREATOR that Parcelable needs to rebuild entries and arrays.
     */
    public static final Parcelable.Creator<Subtext> CREATOR = new Parcelable.Creator<Subtext>() {
        @Override
        public Subtext createFromParcel(Parcel source) {
            return new Subtext(source);
        }

        @Override
        public Subtext[] newArray(int size) {
            return new Subtext[size];
        }
    };
    //</editor-fold>
}
