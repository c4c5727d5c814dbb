/*
 * Base for the Audio and Video media beans: an id, lists of other media ids it depends on or is
 * blocked by, volume, subtitles and playback flags from JSON. Duration and fade values are
 * transient, so Gson skips them; they are set only through the full constructor or a Parcel.
 * isFirst, isBlockedBy and isDependsOn let callers order media by the ids in dependsOn and
 * blockedBy. isVideoOrAudio with getAudio or getVideo gives typed access to the concrete subclass.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class AudioVideo implements Parcelable {


    @SerializedName("id")
    private String id;

    public float getDuration() {
        return duration;
    }

    /**
     * Transient, so Gson neither reads nor writes it; it stays 0 unless the full constructor or a
     * Parcel sets it.
     */
    private transient float duration = 0;

    public float getFadeinDuration() {
        return fadeinDuration;
    }

    public float getFadeoutDuration() {
        return fadeoutDuration;
    }

    /**
     * Both fades are transient like duration and default to 0 when the object comes from JSON.
     */
    private transient float fadeinDuration = 0;
    private transient float fadeoutDuration = 0;
    @SerializedName("depends_on")
    protected List<String> dependsOn;
    @SerializedName("blocked_by")
    protected List<String> blockedBy;
    /**
     * Boxed Float so a volume missing from JSON stays null instead of 0; writeValue and readValue
     * keep that null across a Parcel.
     */
    @SerializedName("volume")
    protected Float volume;
    @SerializedName("subtitles")

    private String subtitles;
    @SerializedName("stream")
    private boolean stream;
    @SerializedName("interactive")
    private boolean interactive;
    @SerializedName("delayedStart")
    private float delayedStart;


    private boolean showProgress = false;
    private boolean skip = false;
    private int rotation = 0;

    public boolean isStream() {
        return stream;
    }


    public String getId() {
        return id;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public float getDelayedStart() {
        return delayedStart;
    }



    public List<String> getDependsOn() {
        return dependsOn;
    }

    public List<String> getBlockedBy() {
        return blockedBy;
    }

    public Float getVolume() {
        return volume;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isSkip() {
        return skip;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * True when either list is present at all, even if empty; isFirst always returns the exact
     * opposite.
     */
    public boolean isDepensonOrBlockedby() {
        return dependsOn != null || blockedBy != null;
    }

    /**
     * Linear scan of blockedBy; a null list means not blocked by anything. videoId must be
     * non-null because equals is called on it, e.g. blockedBy ["a", "b"] with "b" gives true.
     */
    public boolean isBlockedBy(String videoId) {
        if (blockedBy != null) {
            for (String id : blockedBy) {
                if (videoId.equals(id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isBlockedBy over dependsOn; a null list gives false, and videoId must be
     * non-null.
     */
    public boolean isDependsOn(String videoId) {
        if (dependsOn != null) {
            for (String id : dependsOn) {
                if (videoId.equals(id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Three outcomes: true for a Video, false for an Audio, null for any other subclass. Callers
     * unboxing the result must handle the null case.
     */
    public Boolean isVideoOrAudio() {
        if (this instanceof Video) {
            return true;
        } else if (this instanceof Audio) {
            return false;
        }
        return null;
    }

    /**
     * Unchecked cast: call only when isVideoOrAudio returned false, or a ClassCastException is
     * thrown.
     */
    public Audio getAudio() {
        return (Audio) this;
    }

    /**
     * Unchecked cast: call only when isVideoOrAudio returned true.
     */
    public Video getVideo() {
        return (Video) this;
    }


    /**
     * An item with neither list has no ordering constraint; lists that are present but empty still
     * make it not first.
     */
    public boolean isFirst() {
        return dependsOn == null && blockedBy == null;
    }


    /**
     * The write order here defines the Parcel layout. The Parcel constructor reads the same
     * sequence, so a new field must go in the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.stream ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeByte(this.interactive ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.delayedStart);
        dest.writeFloat(this.duration);
        dest.writeFloat(this.fadeinDuration);
        dest.writeFloat(this.fadeoutDuration);
        dest.writeStringList(this.dependsOn);
        dest.writeStringList(this.blockedBy);
        dest.writeValue(this.volume);
        dest.writeString(this.subtitles);
        dest.writeByte(this.showProgress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.skip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rotation);
    }

    /**
     * Booleans come back from single bytes, any non-zero byte meaning true.
     */
    public AudioVideo(Parcel in) {
        this.stream = in.readByte() != 0;
        this.id = in.readString();
        this.interactive = in.readByte() != 0;
        this.delayedStart = in.readFloat();
        this.duration = in.readFloat();
        this.fadeinDuration = in.readFloat();
        this.fadeoutDuration = in.readFloat();
        this.dependsOn = in.createStringArrayList();
        this.blockedBy = in.createStringArrayList();
        this.volume = (Float) in.readValue(Float.class.getClassLoader());
        this.subtitles = in.readString();
        this.showProgress = in.readByte() != 0;
        this.skip = in.readByte() != 0;
        this.rotation = in.readInt();
    }

    public AudioVideo() {
    }

    /**
     * Builds a media item directly; dependsOn, blockedBy, volume, subtitles and stream keep their
     * defaults of null or false.
     */
    public AudioVideo(String id, boolean interactive, float delayedStart, float duration, float fadeinDuration, float fadeoutDuration, boolean showProgress, boolean skip, int rotation) {
        this();
        this.id = id;
        this.interactive = interactive;
        this.delayedStart = delayedStart;
        this.duration = duration;
        this.fadeinDuration = fadeinDuration;
        this.fadeoutDuration = fadeoutDuration;

        this.showProgress = showProgress;
        this.skip = skip;

        this.rotation = rotation;
    }
}
