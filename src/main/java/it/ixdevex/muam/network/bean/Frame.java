/*
 * Describes one frame as a translation along X, Y and Z plus a scale, read from JSON. The four
 * floats are parcelled in the order X, Y, Z, scale, and the Parcel constructor reads them in that
 * same order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Frame implements Parcelable {
    /**
     * A translation key missing from the JSON leaves that axis at 0.
     */
    @SerializedName("translateX")
    private float translateX;
    @SerializedName("translateY")
    private float translateY;
    @SerializedName("translateZ")
    private float translateZ;
    /**
     * Primitive float: when "scale" is absent it stays 0, not 1, so callers must not assume an
     * identity scale.
     */
    @SerializedName("scale")
    private float scale;

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public float getScale() {
        return scale;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.translateX);
        dest.writeFloat(this.translateY);
        dest.writeFloat(this.translateZ);
        dest.writeFloat(this.scale);
    }

    public Frame() {
    }

    /**
     * Order matters: four unlabelled floats are read back by position only.
     */
    protected Frame(Parcel in) {
        this.translateX = in.readFloat();
        this.translateY = in.readFloat();
        this.translateZ = in.readFloat();
        this.scale = in.readFloat();
    }

    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel source) {
            return new Frame(source);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };
}
