/*
 * Holds one content entry read from JSON by Gson, with an id, name, step id, menu type, media type
 * string, URLs, caption and subtitles, and carries it between Android components as a Parcelable.
 * Gson fills the fields by their serialized names, and setters let callers replace the URLs, name,
 * caption and subtitles afterwards. writeToParcel and the Parcel constructor move the same eleven
 * fields in one fixed order, and CREATOR rebuilds an instance from that stream.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Item implements Parcelable{

    /**
     * These are the values menuType may hold, from 0 to 4; the -1 default set below lies outside
     * this range.
     */
    public  static final int MENUTYPE_DINAMICA = 0;
    public  static final int MENUTYPE_FOTO = 1;
    public  static final int MENUTYPE_VIDEO = 2;
    public  static final int MENUTYPE_BIO = 3;
    public  static final int MENUTYPE_MAPPA = 4;


    /**
     * isImage and isVideo compare type with these strings using equals, so the match is
     * case-sensitive and a type of "Video" matches neither.
     */
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_IMAGE = "image";

    @SerializedName("id")
    private String id;
    @SerializedName("hr_name")
    private String hrName;
    @SerializedName("step_id")
    private String stepId;
    @SerializedName("debug")
    private boolean debug;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    @SerializedName("thumb")
    private String thumb;

    /**
     * Gson builds Item through the public no-arg constructor, so this -1 survives when the JSON
     * has no menu_type key; an explicit value in the JSON replaces it.
     */
    @SerializedName("menu_type")
    private int menuType = -1;

    @SerializedName("caption")
    private String caption;

    @SerializedName("subtitles")
    private String subtitles;
    @SerializedName("video_url")
    private String videoUrl;


    public String getStepId() {
        return stepId;
    }

    public String getHrName() {
        return hrName;
    }

    public String getId() {
        return id;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getMenuType() {
        return menuType;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isImage() {
        return type.equals(TYPE_IMAGE);
    }

    public boolean isVideo() {
        return type.equals(TYPE_VIDEO);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setHrName(String hrName) {
        this.hrName = hrName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. Adding or moving a
     * field here needs the same change there, or every later read lands on the wrong value. The
     * boolean goes out as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.hrName);
        dest.writeString(this.stepId);
        dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.thumb);
        dest.writeInt(this.menuType);
        dest.writeString(this.caption);
        dest.writeString(this.subtitles);
        dest.writeString(this.videoUrl);
    }

    public Item() {
    }

    protected Item(Parcel in) {
        this.id = in.readString();
        this.hrName = in.readString();
        this.stepId = in.readString();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        this.debug = in.readByte() != 0;
        this.type = in.readString();
        this.url = in.readString();
        this.thumb = in.readString();
        this.menuType = in.readInt();
        this.caption = in.readString();
        this.subtitles = in.readString();
        this.videoUrl = in.readString();
    }

    /**
     * Android uses this to rebuild an Item, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
