/*
 * Holds UI and playback state as public fields: current step, spinner requests, angles,
 * video-trigger and playback values, a counter and animation/menu flags. It travels through
 * Android's Parcelable mechanism. writeToParcel and the Parcel constructor handle the same fields
 * in the same fixed order, so a change to either one must be mirrored in the other.
 */
package it.ixdevex.muam.cubeimmersive;

import android.os.Parcel;
import android.os.Parcelable;

import it.ixdevex.muam.network.bean.CubeHotspot;
import it.ixdevex.muam.network.bean.Step;

public class GLActivityControl implements Parcelable {
    public Step currentStep = null;

    public boolean showSpinner = false;
    public boolean hideSpinner = false;

    public float startAngle = -1000;
    public float[] pitchYaw = new float[]{0,0};



    public boolean resumeVideo = false;

    public float seekTo = 0.0f;
    public boolean showVideoTrigger = false;
    public CubeHotspot videoTrigger = null;
    public boolean playVideo = false;

    public int attWindCount = 0;

    public boolean animationFlagOutEnd = false;
    public boolean animationFlagOutStart = false;
    public boolean animationFlagIn = false;
    public boolean menuShowed = false;


    public GLActivityControl() {
        currentStep = null;

        showSpinner = false;
        hideSpinner = false;

        startAngle = -1000;
        pitchYaw= new float[]{0,0};

        resumeVideo = false;

        seekTo = 0.0f;
        showVideoTrigger = false;

        playVideo = false;

        videoTrigger = null;

        attWindCount = 0 ;
        animationFlagOutEnd = false;
        animationFlagOutStart = false;
        animationFlagIn = false;
        menuShowed = false;

    }

    protected GLActivityControl(Parcel in) {
        // Runs the default constructor first, then overwrites every field in exactly the order
        // writeToParcel wrote them. Reordering any read shifts all later values.
        this();
        currentStep = in.readParcelable(Step.class.getClassLoader());
        hideSpinner = in.readByte() != 0;
        showSpinner = in.readByte() != 0;
        startAngle = in.readFloat();
        // readFloatArray fills an existing array and throws if the stored length differs, so this
        // only succeeds when pitchYaw had two elements when it was written.
        pitchYaw = new float[2];
        in.readFloatArray(pitchYaw);
        resumeVideo = in.readByte() != 0;
        seekTo = in.readFloat();
        showVideoTrigger = in.readByte() != 0;
        videoTrigger = in.readParcelable(CubeHotspot.class.getClassLoader());
        playVideo = in.readByte() != 0;
        attWindCount = in.readInt();
        animationFlagIn = in.readByte() != 0;
        animationFlagOutStart = in.readByte() != 0;
        animationFlagOutEnd = in.readByte() != 0;
        menuShowed = in.readByte() != 0;

    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<GLActivityControl> CREATOR = new Creator<GLActivityControl>() {
        @Override
        public GLActivityControl createFromParcel(Parcel in) {
            return new GLActivityControl(in);
        }

        @Override
        public GLActivityControl[] newArray(int size) {
            return new GLActivityControl[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null step or hotspot is written as a null marker, and readParcelable restores it as
        // null.
        dest.writeParcelable(currentStep, 0);
        // Each boolean takes one byte, 1 or 0; on reading, any nonzero byte becomes true.
        dest.writeByte((byte) (hideSpinner ? 1 : 0));
        dest.writeByte((byte) (showSpinner ? 1 : 0));
        dest.writeFloat(startAngle);
        // writeFloatArray stores the array length before its values, which lets the reader check
        // the length.
        dest.writeFloatArray(pitchYaw);
        dest.writeByte((byte) (resumeVideo ? 1 : 0));
        dest.writeFloat(seekTo);
        dest.writeByte((byte) (showVideoTrigger ? 1 : 0));
        dest.writeParcelable(videoTrigger, 0);
        dest.writeByte((byte) (playVideo ? 1 : 0));
        dest.writeInt(attWindCount);
        dest.writeByte((byte) (animationFlagIn ? 1 : 0));
        dest.writeByte((byte) (animationFlagOutStart ? 1 : 0));
        dest.writeByte((byte) (animationFlagOutEnd ? 1 : 0));
        dest.writeByte((byte) (menuShowed ? 1 : 0));
    }




}
