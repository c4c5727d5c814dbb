/*
 * Holds a trigger id and a CubeHotspot position; checkTrigger reports whether a current pitch and
 * yaw both fall within an offset of that position. It is parcelled as the id followed by the
 * position.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Trigger implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("cube_position")
    private CubeHotspot cubePosition;


    //<editor-fold desc="Getter">
    public String getId() {
        return id;
    }

    public CubeHotspot getCubePosition() {
        return cubePosition;
    }
    //</editor-fold>

    public boolean checkTrigger(int currPitch, int currYaw, int offset) {

        // Brings pitch into 0 to 359 for inputs from -360 upward: -10 gives 350 and 370 gives 10.
        // With a stored pitch of 355 and offset 10, a current pitch of -10 maps to 350, the range
        // is 340 to 360, and the pitch matches.
        int pitchTemp = (360 + currPitch)%360;

        boolean checkPitch = cubePosition.getPitch() >= pitchTemp - offset &&
                cubePosition.getPitch() <= pitchTemp + offset;

        // Yaw is compared as passed in, without the modulo step applied to pitch.
        boolean checkYaw = cubePosition.getYaw() >= currYaw - offset &&
                cubePosition.getYaw() <= currYaw + offset ;

        return checkPitch && checkYaw;
    }

    public Trigger() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.cubePosition, 0);
    }

    protected Trigger(Parcel in) {
        this.id = in.readString();
        this.cubePosition = in.readParcelable(CubeHotspot.class.getClassLoader());
    }

    public static final Parcelable.Creator<Trigger> CREATOR = new Parcelable.Creator<Trigger>() {
        @Override
        public Trigger createFromParcel(Parcel source) {
            return new Trigger(source);
        }

        @Override
        public Trigger[] newArray(int size) {
            return new Trigger[size];
        }
    };
}
