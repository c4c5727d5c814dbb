/*
 * Holds a title box parsed by Gson: a float duration, a main text, a sub text and a url. The texts
 * and url can be replaced by setters while the duration cannot, and the four fields are parcelled
 * in declaration order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TitleBox implements Parcelable {

    /**
     * A float, 0.0 when the key is missing; with no setter it is set only by parsing or
     * unparcelling.
     */
    @SerializedName("duration")
    private float duration;

    @SerializedName("main_text")
    private String mainText;

    @SerializedName("sub_text")
    private String subText;

    @SerializedName("url")
    private String url;

    //<editor-fold desc="Getter">

    public float getDuration() {
        return duration;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSubText() {
        return subText;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The texts and url are replaceable after parsing; duration is not.
     */
    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    //</editor-fold>

    //<editor-fold desc="Parcelable">
    public TitleBox() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The float is written with writeFloat and read back with readFloat; the constructor
        // follows this same four-field order.
        dest.writeFloat(this.duration);
        dest.writeString(this.mainText);
        dest.writeString(this.subText);
        dest.writeString(this.url);
    }

    protected TitleBox(Parcel in) {
        this.duration = in.readFloat();
        this.mainText = in.readString();
        this.subText = in.readString();
        this.url = in.readString();
    }

    /**
     * Static CREATOR that Parcelable needs to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<TitleBox> CREATOR = new Parcelable.Creator<TitleBox>() {
        @Override
        public TitleBox createFromParcel(Parcel source) {
            return new TitleBox(source);
        }

        @Override
        public TitleBox[] newArray(int size) {
            return new TitleBox[size];
        }
    };
    //</editor-fold>
}
