/*
 * Describes one timed media element parsed by Gson: its type, timing with fade-in and fade-out,
 * url, on-screen Position, alpha, rotation, Anim, volume and display flags. isImage and isVideo
 * classify it by the type string, and convertToVideo turns a video entry into a Video built with a
 * given base content string. The Parcelable methods write and read seventeen values in one fixed
 * order, and the nested Position and Anim are carried as Parcelables.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Media implements Parcelable {

    /**
     * These are compared case-sensitively against type, and are public so other code can compare
     * against the same strings.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";


    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("delayedStart")
    private float delayedStart;
    @SerializedName("duration")
    private float duration;
    @SerializedName("fadeinDuration")
    private float fadeinDuration;
    @SerializedName("fadeoutDuration")
    private float fadeoutDuration;
    @SerializedName("url")
    private String url;
    @SerializedName("position")
    private Position position;
    @SerializedName("alpha")
    private float alpha;
    @SerializedName("rotation")
    private int rotation;
    @SerializedName("animation")
    private Anim animation;
    @SerializedName("stream")
    private boolean stream;
    /**
     * The field is a boxed Float, so a missing volume stays null instead of becoming 0, and the
     * parcel code keeps that null.
     */
    @SerializedName("volume")
    protected Float volume;
    @SerializedName("placeholder")
    private String placeholder;
    @SerializedName("shadow")
    private boolean shadow;
    @SerializedName("showProgress")
    private boolean showProgress;
    @SerializedName("skip")
    private boolean skip;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public float getDelayedStart() {
        return delayedStart;
    }

    public float getDuration() {
        return duration;
    }

    public float getFadeinDuration() {
        return fadeinDuration;
    }

    public float getFadeoutDuration() {
        return fadeoutDuration;
    }

    public String getUrl() {
        return url;
    }

    public Position getPosition() {
        return position;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getRotation() {
        return rotation;
    }

    public Anim getAnimation() {
        return animation;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStream() {
        return stream;
    }

    public Float getVolume() {
        return volume;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isSkip() {
        return skip;
    }

    public boolean isImage() {
        return type.equals(TYPE_IMAGE);
    }

    public boolean isVideo() {
        return type.equals(TYPE_VIDEO);
    }

    /**
     * Returns null for anything whose type is not "video", so callers must check the result. The
     * Video receives false as its second argument and baseContent right after position. alpha,
     * animation and stream are not passed on.
     */
    public Video convertToVideo(String baseContent){
        if(isVideo()){
            return new Video(id, false, delayedStart, duration, fadeinDuration, fadeoutDuration, url, position, baseContent, volume, placeholder, shadow, showProgress, skip, rotation);
        }else{
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeFloat(this.delayedStart);
        dest.writeFloat(this.duration);
        dest.writeFloat(this.fadeinDuration);
        dest.writeFloat(this.fadeoutDuration);
        dest.writeString(this.url);
        dest.writeParcelable(this.position, 0);
        dest.writeFloat(this.alpha);
        dest.writeInt(this.rotation);
        dest.writeParcelable(this.animation, 0);
        dest.writeByte(this.stream ? (byte) 1 : (byte) 0);
        // writeValue tags the value with its type, so both null and non-null volumes survive the
        // round trip. A plain writeFloat could not carry null.
        dest.writeValue(this.volume);
        dest.writeString(this.placeholder);
        dest.writeByte(this.shadow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showProgress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.skip ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes; one field out of place shifts every later
     * value. Each boolean comes back true for any nonzero byte.
     */
    protected Media(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.delayedStart = in.readFloat();
        this.duration = in.readFloat();
        this.fadeinDuration = in.readFloat();
        this.fadeoutDuration = in.readFloat();
        this.url = in.readString();
        this.position = in.readParcelable(Position.class.getClassLoader());
        this.alpha = in.readFloat();
        this.rotation = in.readInt();
        this.animation = in.readParcelable(Anim.class.getClassLoader());
        this.stream = in.readByte() != 0;
        // The cast is needed because readValue returns Object, and a null written earlier reads
        // back as null.
        this.volume = (Float) in.readValue(Float.class.getClassLoader());
        this.placeholder = in.readString();
        this.shadow = in.readByte() != 0;
        this.showProgress = in.readByte() != 0;
        this.skip = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
