/*
 * Holds where a media element sits and how large it is, in pixels and in percentages, parsed from
 * the short JSON keys x, y, xp, yp, w, h, wp and hp. The is-checks tell callers which of the two
 * forms was supplied, treating zero as absent. The Parcelable methods copy all eight values in one
 * fixed order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Position implements Parcelable {
    /**
     * Pixel fields are ints and percentage fields are floats. When a key is missing, Gson leaves
     * the field at 0.
     */
    @SerializedName("x")
    private int leftPixel;
    @SerializedName("y")
    private int topPixel;
    @SerializedName("xp")
    private float leftPerc;
    @SerializedName("yp")
    private float topPerc;
    @SerializedName("w")
    private int widthPixel;
    @SerializedName("h")
    private int heightPixel;
    @SerializedName("wp")
    private float widthPerc;
    @SerializedName("hp")
    private float heightPerc;

    public int getLeftPixel() {
        return leftPixel;
    }

    public int getTopPixel() {
        return topPixel;
    }

    public float getLeftPerc() {
        return leftPerc;
    }

    public float getTopPerc() {
        return topPerc;
    }

    public int getWidthPixel() {
        return widthPixel;
    }

    public int getHeightPixel() {
        return heightPixel;
    }

    public float getWidthPerc() {
        return widthPerc;
    }

    public float getHeightPerc() {
        return heightPerc;
    }

    /**
     * Both sizes must be nonzero, so w=320 with h=0 gives false. The other three checks use the
     * same both-nonzero test on their own pair.
     */
    public boolean isPixelSize(){
        return widthPixel!=0 && heightPixel!=0;
    }

    public boolean isPercSize(){
        return widthPerc!=0 && heightPerc!=0;
    }

    /**
     * A zero coordinate counts as absent here, so x=0 with y=120 returns false.
     */
    public boolean isPixelPosition(){
        return leftPixel!=0 && topPixel!=0;
    }

    public boolean isPercPosition(){
        return leftPerc!=0 && topPerc!=0;
    }

    @Override
    public String toString() {
        return "Position{" +
                "leftPixel=" + leftPixel +
                ", topPixel=" + topPixel +
                ", leftPerc=" + leftPerc +
                ", topPerc=" + topPerc +
                ", widthPixel=" + widthPixel +
                ", heightPixel=" + heightPixel +
                ", widthPerc=" + widthPerc +
                ", heightPerc=" + heightPerc +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and floats alternate in pairs. The Parcel constructor must read the same types in the
     * same order, because reading an int where a float was written yields a wrong value rather
     * than an error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.leftPixel);
        dest.writeInt(this.topPixel);
        dest.writeFloat(this.leftPerc);
        dest.writeFloat(this.topPerc);
        dest.writeInt(this.widthPixel);
        dest.writeInt(this.heightPixel);
        dest.writeFloat(this.widthPerc);
        dest.writeFloat(this.heightPerc);
    }

    public Position() {
    }

    protected Position(Parcel in) {
        this.leftPixel = in.readInt();
        this.topPixel = in.readInt();
        this.leftPerc = in.readFloat();
        this.topPerc = in.readFloat();
        this.widthPixel = in.readInt();
        this.heightPixel = in.readInt();
        this.widthPerc = in.readFloat();
        this.heightPerc = in.readFloat();
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
