/*
 * Holds the cube help text from JSON and hands it out only to a GLActivity. getHelpText returns
 * the text when the given activity is a GLActivity or a subclass of it. For any other activity, or
 * for null, it returns null, since instanceof is false for null. The single string is parcelled
 * and read back unchanged.
 */
package it.ixdevex.muam.network.bean;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.activity.GLActivity;

public class HelpBox implements Parcelable {

    @SerializedName("cube_help_text")
    private String cubeHelpText;

    public String getCubeHelpText() {
        return cubeHelpText;
    }

    /**
     * Replaces the parsed text; getHelpText returns the new value to a GLActivity.
     */
    public void setCubeHelpText(String cubeHelpText) {
        this.cubeHelpText = cubeHelpText;
    }

    public String getHelpText(Activity activity) {
        if (activity instanceof GLActivity) {
            return cubeHelpText;
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cubeHelpText);
    }

    public HelpBox() {
    }

    protected HelpBox(Parcel in) {
        this.cubeHelpText = in.readString();
    }

    public static final Creator<HelpBox> CREATOR = new Creator<HelpBox>() {
        @Override
        public HelpBox createFromParcel(Parcel source) {
            return new HelpBox(source);
        }

        @Override
        public HelpBox[] newArray(int size) {
            return new HelpBox[size];
        }
    };
}
