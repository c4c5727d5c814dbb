/*
 * Holds one step as read from JSON through its Gson SerializedName keys, and carries it between
 * Android components as a Parcelable. The audio and video lists feed getAudiosVideos, which
 * getStartList turns into a list of ids, while getVideoToReproduce picks entries from the video
 * list depending on whether an id has just started, just finished or neither. The transient
 * startTimer is skipped by Gson but is set by setStartTimer and is still written to the parcel.
 * writeToParcel and the Parcel constructor share one fixed field order that differs from the
 * declaration order, and the two must change together.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class Step implements Parcelable {

    /**
     * Tag for the warning logged by getVideoToReproduce.
     */
    private static final String TAG = Step.class.getSimpleName();

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private int type;
    @SerializedName("audios")
    private List<Audio> audios = new ArrayList<>();
    @SerializedName("videos")
    private List<Video> videos = new ArrayList<>();
    @SerializedName("slideshow")
    private Slideshow slideshow;
    @SerializedName("minShowTime")
    private int minShowTime;
    @SerializedName("triggers")
    public Trigger trigger;
    @SerializedName("items")
    public List<Item> items = new ArrayList<>();
    @SerializedName("configuration")
    private String configuration;
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    @SerializedName("subs")
    private List<Subtext> subtitles = new ArrayList<>();
    @SerializedName("cube_texture")
    private String cubTexture;
    @SerializedName("overlay")
    private Overlay overlay;
    @SerializedName("pinpoint_icon")
    private String pinpointIcon;
    @SerializedName("titleBox")
    private TitleBox titleBox;
    @SerializedName("texts")
    private Texts texts;
    @SerializedName("map")
    private MapStatic map;
    @SerializedName("blocking")
    private Blocking blocking;
    @SerializedName("helpBox")
    private HelpBox helpBox;
    @SerializedName("hotspots")
    private List<Hotspot> hotspots = new ArrayList<>();
    @SerializedName("cube_autoskip")
    private boolean cubeAutoskip;
    @SerializedName("ar_autoskip")
    private boolean arAutoskip;

    /**
     * Gson leaves transient fields out by default, so this value never comes from JSON, yet the
     * parcel code writes and reads it.
     */
    private transient long startTimer;

    /**
     * Int codes 0 through 8, of the same int type as the type field; no code in this class
     * compares type against them.
     */
    public static final int AUDIO_VIDEO      = 0;
    public static final int AR               = 1;
    public static final int DINAMIC_ROUTING  = 2;
    public static final int GALLERY          = 3;
    public static final int MENU             = 4;
    public static final int SKIP_REPEAT      = 5;
    public static final int FULL_SCREEN_VIDEO   = 6;
    public static final int STATIC_ROUTING   = 7;
    public static final int HOTSPOT          = 8;

    //<editor-fold desc="Getter">

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in this step and in
     * what writeToParcel writes.
     */
    public List<Audio> getAudios() {
        return audios;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public int getMinShowTime() {
        return minShowTime;
    }

    /**
     * Null when the JSON had no triggers key.
     */
    public Trigger getTrigger() {
        return trigger;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getConfiguration() {
        return configuration;
    }

    public Slideshow getSlideshow() {
        return slideshow;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<Subtext> getSubtitles() {
        return subtitles;
    }

    public String getCubeTexture() {
        return cubTexture;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public String getPinpointIcon() { return pinpointIcon; }

    public void setPinpointIcon(String pinpointIcon) { this.pinpointIcon = pinpointIcon; }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public TitleBox getTitleBox() { return titleBox; }

    public Texts getTexts() { return texts; }

    public MapStatic getMap() { return map; }

    public Blocking getBlocking() { return blocking; }

    public HelpBox getHelpBox() { return helpBox; }

    public List<Hotspot> getHotspots() { return hotspots; }

    public boolean isArAutoskip() {
        return arAutoskip;
    }

    public boolean isCubeAutoskip() {
        return cubeAutoskip;
    }

    public void setStartTimer() {
        // System.nanoTime has meaning only as a difference from another nanoTime reading;
        // getStartTimer returns 0 until this has been called.
        startTimer = System.nanoTime();
    }

    public long getStartTimer() {
        return startTimer;
    }
    //</editor-fold>

    public boolean isTriggerable(){
        // For example, a step parsed from JSON without a triggers key returns false.
        return this.trigger != null;
    }

    public List<AudioVideo> getAudiosVideos(){
        // Builds a new list on each call, audios first and then videos; two audios and one video
        // give three entries, with the audios at indexes 0 and 1. Adding to or removing from the
        // result leaves this step's lists unchanged.
        List<AudioVideo> temp = new ArrayList<>();

        temp.addAll(audios);
        temp.addAll(videos);

        return temp;
    }

    public List<String> getStartList(){
        List<String> temp =  new ArrayList<>();
        // Ids come out in the same audio-then-video order as getAudiosVideos.
        for (AudioVideo file : getAudiosVideos()){
            temp.add(file.getId());
        }
        return temp;
    }

    /**
     * Chooses the filter from which argument is non-null: with both null it keeps the videos whose
     * isFirst is true, with only startedId it keeps those for which isDependsOn(startedId) is
     * true, and with only finishedId those for which isBlockedBy(finishedId) is true. The result
     * is a new list in the order of the videos field.
     */
    public List<Video> getVideoToReproduce(String startedId, String finishedId){
        List<Video> temp =  new ArrayList<>();

        if (startedId == null && finishedId == null){
            for (Video video : videos){
                if (video.isFirst()){
                    temp.add(video);
                }
            }
        }else if (startedId != null && finishedId == null){
            for (Video video : videos){
                if (video.isDependsOn(startedId)){
                    temp.add(video);
                }
            }
        }else if (startedId == null && finishedId != null){
            for (Video video : videos){
                if (video.isBlockedBy(finishedId)){
                    temp.add(video);
                }
            }
        }else{
            // When both ids are given no filter applies; a warning is logged and the empty list is
            // returned.
            DLog.w(TAG, "getVideoToReproduce> started != null && finished != null> return empty list!");
        }

        return temp;
    }

    @Override
    public String toString() {
        return "Step{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", audios=" + audios +
                ", videos=" + videos +
                ", slideshow=" + slideshow +
                ", minShowTime=" + minShowTime +
                ", trigger=" + trigger +
                ", items=" + items +
                ", configuration='" + configuration + '\'' +
                ", next='" + next + '\'' +
                ", previous='" + previous + '\'' +
                ", subtitles=" + subtitles +
                ", cubTexture='" + cubTexture + '\'' +
                ", overlay=" + overlay +
                ", pinpointIcon='" + pinpointIcon + '\'' +
                ", titleBox=" + titleBox +
                ", texts=" + texts +
                ", map=" + map +
                ", blocking=" + blocking +
                ", helpBox=" + helpBox +
                ", hotspots=" + hotspots +
                ", cubeAutoskip=" + cubeAutoskip +
                ", arAutoskip=" + arAutoskip +
                ", startTimer=" + startTimer +
                '}';
    }

    //<editor-fold desc="Parcelable">
    private Step() {
    }

    /**
     * 0 declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must line up with a read in the same position in the Parcel constructor;
        // moving or dropping one shifts every field after it.
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeTypedList(this.audios);
        dest.writeTypedList(this.videos);
        // writeParcelable accepts null, and readParcelable gives null back, so absent nested
        // objects survive the round trip.
        dest.writeParcelable(this.slideshow, 0);
        dest.writeInt(this.minShowTime);
        dest.writeParcelable(this.trigger, 0);
        dest.writeTypedList(this.items);
        dest.writeString(this.configuration);
        dest.writeString(this.next);
        dest.writeString(this.previous);
        dest.writeTypedList(this.subtitles);
        dest.writeString(this.cubTexture);
        dest.writeParcelable(this.overlay, 0);
        dest.writeParcelable(this.titleBox, 0);
        dest.writeParcelable(this.texts, 0);
        dest.writeParcelable(this.map, 0);
        dest.writeParcelable(this.blocking, 0);
        dest.writeParcelable(this.helpBox, 0);
        dest.writeTypedList(this.hotspots);
        // Booleans go as one byte each, 1 or 0, with arAutoskip before cubeAutoskip, the reverse
        // of their declaration order.
        dest.writeByte(this.arAutoskip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cubeAutoskip ? (byte) 1 : (byte) 0);
        // startTimer travels in the parcel even though Gson skips it.
        dest.writeLong(this.startTimer);
        // pinpointIcon is written last, after startTimer, and the constructor reads it last to
        // match.
        dest.writeString(this.pinpointIcon);
    }

    /**
     * Restores the fields in exactly the order writeToParcel wrote them; each typed list is
     * rebuilt through its element type's CREATOR and replaces the empty list set by the field
     * initializer.
     */
    protected Step(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.audios = in.createTypedArrayList(Audio.CREATOR);
        this.videos = in.createTypedArrayList(Video.CREATOR);
        this.slideshow = in.readParcelable(Slideshow.class.getClassLoader());
        this.minShowTime = in.readInt();
        this.trigger = in.readParcelable(Trigger.class.getClassLoader());
        this.items = in.createTypedArrayList(Item.CREATOR);
        this.configuration = in.readString();
        this.next = in.readString();
        this.previous = in.readString();
        this.subtitles = in.createTypedArrayList(Subtext.CREATOR);
        this.cubTexture = in.readString();
        this.overlay = in.readParcelable(Overlay.class.getClassLoader());
        this.titleBox = in.readParcelable(TitleBox.class.getClassLoader());
        this.texts = in.readParcelable(Texts.class.getClassLoader());
        this.map = in.readParcelable(MapStatic.class.getClassLoader());
        this.blocking = in.readParcelable(Blocking.class.getClassLoader());
        this.helpBox = in.readParcelable(HelpBox.class.getClassLoader());
        this.hotspots = in.createTypedArrayList(Hotspot.CREATOR);
        this.arAutoskip = in.readByte() != 0;
        this.cubeAutoskip = in.readByte() != 0;
        this.startTimer = in.readLong();
        this.pinpointIcon = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild a Step from a parcel and to allocate Step
     * arrays.
     */
    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel source) {
            return new Step(source);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };
    //</editor-fold>
}
