/*
 * Holds a hotspot's pitch and yaw plus its pitch and yaw field-of-view extents, all floats from
 * JSON. There is no public constructor, so instances come only from Gson, which can allocate
 * without one, or from CREATOR through the private Parcel constructor.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CubeHotspot implements Parcelable {

    /**
     * Primitive floats: any key missing from the JSON leaves its value at 0.
     */
    @SerializedName("pitch")
    private float pitch;
    @SerializedName("yaw")
    private float yaw;
    @SerializedName("pitch_fov")
    private float pitchFov;
    @SerializedName("yaw_fov")
    private float yawFov;

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitchFov() {
        return pitchFov;
    }

    public float getYawFov() {
        return yawFov;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes pitch, yaw, pitch fov and yaw fov; the private constructor reads the same four values
     * in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.pitch);
        dest.writeFloat(this.yaw);
        dest.writeFloat(this.pitchFov);
        dest.writeFloat(this.yawFov);
    }

    private CubeHotspot(Parcel in) {
        this.pitch = in.readFloat();
        this.yaw = in.readFloat();
        this.pitchFov = in.readFloat();
        this.yawFov = in.readFloat();
    }

    public static final Parcelable.Creator<CubeHotspot> CREATOR = new Parcelable.Creator<CubeHotspot>() {
        public CubeHotspot createFromParcel(Parcel source) {
            return new CubeHotspot(source);
        }

        public CubeHotspot[] newArray(int size) {
            return new CubeHotspot[size];
        }
    };
}
