/*
 * Carries one attention window, a start and a duration given as floats in JSON, and moves it
 * across a Parcel. writeToParcel puts duration before start, and the Parcel constructor reads them
 * in that same order. Swapping either side would silently exchange the two values.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AttentionWindows implements Parcelable {

    @SerializedName("duration")
    private float duration;
    @SerializedName("start")
    private float start;

    public float getDuration() {
        return duration;
    }

    public float getStart() {
        return start;
    }





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.duration);
        dest.writeFloat(this.start);
    }

    public AttentionWindows() {
    }

    /**
     * Reads duration first, then start, mirroring writeToParcel; missing JSON values were already
     * 0.
     */
    protected AttentionWindows(Parcel in) {
        this.duration = in.readFloat();
        this.start = in.readFloat();
    }

    public static final Creator<AttentionWindows> CREATOR = new Creator<AttentionWindows>() {
        @Override
        public AttentionWindows createFromParcel(Parcel source) {
            return new AttentionWindows(source);
        }

        @Override
        public AttentionWindows[] newArray(int size) {
            return new AttentionWindows[size];
        }
    };
}
