/*
 * Holds the two cube strings, keyed cube_main and cube_skip in JSON, with getters and setters for
 * both, and parcels them as two strings, main first.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Texts implements Parcelable {

    /**
     * Both fields stay null when their keys are absent, and setters can replace either.
     */
    @SerializedName("cube_main")
    private String cubeMain;
    @SerializedName("cube_skip")
    private String cubeSkip;

    //<editor-fold desc="Getter">
    public String getCubeMain() {
        return cubeMain;
    }

    public String getCubeSkip() {
        return cubeSkip;
    }

    public void setCubeMain(String cubeMain) {
        this.cubeMain = cubeMain;
    }

    public void setCubeSkip(String cubeSkip) {
        this.cubeSkip = cubeSkip;
    }

    //</editor-fold>

    //<editor-fold desc="Parcelable">
    public Texts() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cubeMain);
        dest.writeString(this.cubeSkip);
    }

    /**
     * Reads cubeMain before cubeSkip, the order writeToParcel uses; swapping them would exchange
     * the two texts.
     */
    protected Texts(Parcel in) {
        this.cubeMain = in.readString();
        this.cubeSkip = in.readString();
    }

    /**
     * Static CREATOR that Parcelable needs to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<Texts> CREATOR = new Parcelable.Creator<Texts>() {
        @Override
        public Texts createFromParcel(Parcel source) {
            return new Texts(source);
        }

        @Override
        public Texts[] newArray(int size) {
            return new Texts[size];
        }
    };
    //</editor-fold>
}
