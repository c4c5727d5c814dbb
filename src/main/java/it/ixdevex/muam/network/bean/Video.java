/*
 * Holds one video element, filled by Gson from the annotated JSON keys on top of the timing and
 * dependency fields it inherits, and carried between components as an Android Parcelable. Playback
 * code reads its address through getUrlOpenGL, which picks the full or the low-quality URL by GPU
 * tier. NomaStoryReply rewrites the URL fields through the setters when it applies a language map.
 * The Parcel constructor and writeToParcel must keep the same field order, with the superclass
 * part first.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;

import java.util.Arrays;
import java.util.List;

public class Video extends AudioVideo implements Parcelable {

    @SerializedName("url")
    private String url;

    /**
     * Lower-quality address returned by getUrlOpenGL on non-HD GPUs; the public constructor never
     * sets it, so only Gson, a parcel or setUrlLow fills it.
     */
    @SerializedName("url_low")
    private String urlLow;

    @SerializedName("url_mp4")
    private String urlMp4;

    @SerializedName("url_android")
    private String urlAndroid;

    @SerializedName("position")
    private Position position;

    @SerializedName("cube_position")
    private CubeHotspot cubePosition;

    @SerializedName("frame")
    private Frame frame;

    /**
     * withAlpha treats only the value 1 as true, so 0, 2 or a missing key (default 0) all mean no
     * alpha.
     */
    @SerializedName("alpha")
    private int alpha;

    @SerializedName("attention_windows")
    private List<AttentionWindows> attentionWindows;

    @SerializedName("placeholder")
    private String placeholder;

    @SerializedName("shadow")
    private boolean shadow;

    public String getUrl() {
        return url;
    }

    public String getUrlLow() {
        return urlLow;
    }

    public String getUrlMp4() {
        return urlMp4;
    }

    public Position getPosition() {
        return position;
    }

    public CubeHotspot getCubePosition() {
        return cubePosition;
    }

    public Frame getFrame() {
        return frame;
    }

    public List<AttentionWindows> getAttentionWindows() {
        return attentionWindows;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isShadow() {
        return shadow;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlLow(String urlLow) {
        this.urlLow = urlLow;
    }

    public void setUrlMp4(String urlMp4) {
        this.urlMp4 = urlMp4;
    }

    public void setUrlAndroid(String urlAndroid) { this.urlAndroid = urlAndroid; }

    /**
     * Decided on every call: url when GPUPerformance reports an HD GPU, otherwise urlLow, which is
     * null for videos built by the public constructor.
     */
    public String getUrlOpenGL() {
        return GPUPerformance.INSTANCE.isHdGpu() ? url : urlLow;
    }

    public boolean withAlpha() {
        return alpha == 1 ? true : false;
    }

    /**
     * Builds a video in code rather than from JSON: shared fields go to AudioVideo, cubePosition,
     * frame and blockedBy are set to null, and urlLow, urlMp4, urlAndroid, alpha and
     * attentionWindows keep their defaults.
     */
    public Video(String id,
                 boolean autoplay,
                 float delay,
                 float startTime,
                 float endTime,
                 float duration,
                 String url,
                 Position position,
                 String videoAfterId,
                 Float volume,
                 String placeholder,
                 boolean shadow,
                 boolean fixed,
                 boolean selectable,
                 int indexLevel) {
        super(id, autoplay, delay, startTime, endTime, duration, fixed, selectable, indexLevel);
        this.url = url;
        this.position = position;
        this.cubePosition = null;
        this.frame = null;
        this.volume = volume;
        this.placeholder = placeholder;
        this.shadow = shadow;
        // TextUtils.isEmpty covers both null and "", giving no dependency; otherwise dependsOn
        // becomes a fixed-size one-element list, e.g. "v2" gives [v2].
        this.dependsOn = TextUtils.isEmpty(videoAfterId) ? null : Arrays.asList(videoAfterId);
        this.blockedBy = null;
    }

    @Override
    public String toString() {
        return "Video{"
                + "urlLow='" + urlLow + '\''
                + ", url='" + url + '\''
                + ", urlMp4='" + urlMp4 + '\''
                + ", urlAndroid='" + urlAndroid + '\''
                + ", position=" + position
                + ", cubePosition=" + cubePosition
                + ", frame=" + frame
                + ", alpha=" + alpha
                + ", attentionWindows=" + attentionWindows
                + ", placeholder='" + placeholder + '\''
                + ", shadow=" + shadow
                + '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes, each nested parcelable with its own class
     * loader.
     */
    private Video(Parcel in) {
        super(in);
        this.url = in.readString();
        this.urlLow = in.readString();
        this.urlMp4 = in.readString();
        this.urlAndroid = in.readString();
        this.position = in.readParcelable(Position.class.getClassLoader());
        this.cubePosition = in.readParcelable(CubeHotspot.class.getClassLoader());
        this.frame = in.readParcelable(Frame.class.getClassLoader());
        this.alpha = in.readInt();
        this.attentionWindows = in.createTypedArrayList(AttentionWindows.CREATOR);
        this.placeholder = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        this.shadow = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, 0);
        dest.writeString(this.url);
        dest.writeString(this.urlLow);
        dest.writeString(this.urlMp4);
        dest.writeString(this.urlAndroid);
        dest.writeParcelable(this.position, 0);
        dest.writeParcelable(this.cubePosition, 0);
        dest.writeParcelable(this.frame, 0);
        dest.writeInt(this.alpha);
        // A null list is written as such and createTypedArrayList gives back null.
        dest.writeTypedList(this.attentionWindows);
        dest.writeString(this.placeholder);
        dest.writeByte(this.shadow ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; rebuilds through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
