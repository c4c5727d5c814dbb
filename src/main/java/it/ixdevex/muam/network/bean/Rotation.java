/*
 * Carries two integer values, rotationX and rotationY, from JSON and through a Parcel in that
 * order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Rotation implements Parcelable {

    /**
     * The fields are public as well as having getters, so other code can change them directly.
     */
    @SerializedName("rotationX")
    public int rotationX;

    @SerializedName("rotationY")
    public int rotationY;

    public int getRotationX() {
        return rotationX;
    }

    public int getRotationY() {
        return rotationY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // X is written before Y, and the Parcel constructor reads them back in the same order.
        dest.writeInt(this.rotationX);
        dest.writeInt(this.rotationY);
    }

    public Rotation() {
    }

    protected Rotation(Parcel in) {
        this.rotationX = in.readInt();
        this.rotationY = in.readInt();
    }

    public static final Parcelable.Creator<Rotation> CREATOR = new Parcelable.Creator<Rotation>() {
        @Override
        public Rotation createFromParcel(Parcel source) {
            return new Rotation(source);
        }

        @Override
        public Rotation[] newArray(int size) {
            return new Rotation[size];
        }
    };
}
