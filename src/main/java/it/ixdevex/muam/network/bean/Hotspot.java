/*
 * Describes a hotspot placed by pitch and yaw, with an id, an optional image, a title, a
 * description, a side position string and a suggested size, all parsed from JSON. A hotspot with
 * an image counts as image-based, otherwise as textual. getPositionEnum maps the position string
 * onto POSITION without regard to case and falls back to LEFT. Image, title and description can be
 * replaced after parsing, and the whole object, including the nested size, is parcelled in a fixed
 * field order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Hotspot implements Parcelable {

    /**
     * These are public static but not final, so reassigning one changes what getPositionEnum
     * matches.
     */
    public static String POSITION_LEFT = "left";
    public static String POSITION_TOP = "top";
    public static String POSITION_RIGHT = "right";
    public static String POSITION_BOTTOM = "bottom";

    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private String image;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("position")
    private String position;
    /**
     * Reuses the Position type to hold a size; it is parcelled as a nested Parcelable and may be
     * null.
     */
    @SerializedName("suggestedSize")
    private Position suggestedSize;
    @SerializedName("pitch") //hotspot in space coordinates (y,p)
    private float pitch;
    @SerializedName("yaw")
    private float yaw;


    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPosition() {
        return position;
    }

    public Position getSuggestedSize() {
        return suggestedSize;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * True whenever image is non-null, even an empty string; a null image marks the hotspot as
     * text only.
     */
    public boolean isImagerOrTextual() {
        return image != null;
    }

    public enum POSITION {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Requires position to be non-null, since it is the receiver of equalsIgnoreCase. Matching
     * ignores case, so "Top" or "TOP" give TOP, and any other text such as "center" falls back to
     * LEFT.
     */
    public POSITION getPositionEnum() {

        if (position.equalsIgnoreCase(POSITION_LEFT)) {
            return POSITION.LEFT;
        } else if (position.equalsIgnoreCase(POSITION_TOP)) {
            return POSITION.TOP;
        } else if (position.equalsIgnoreCase(POSITION_RIGHT)) {
            return POSITION.RIGHT;
        } else if (position.equalsIgnoreCase(POSITION_BOTTOM)) {
            return POSITION.BOTTOM;
        }
        return POSITION.LEFT;
    }

    @Override
    public String toString() {
        return "Hotspot{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", position='" + position + '\'' +
                ", suggestedSize=" + suggestedSize +
                ", pitch=" + pitch +
                ", yaw=" + yaw +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor: id, image, title, description, position,
     * suggested size, pitch, yaw.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.position);
        dest.writeParcelable(this.suggestedSize, 0);
        dest.writeFloat(this.pitch);
        dest.writeFloat(this.yaw);
    }

    public Hotspot() {
    }

    protected Hotspot(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.position = in.readString();
        // The nested size is restored with Position's class loader; a null size stays null.
        this.suggestedSize = in.readParcelable(Position.class.getClassLoader());
        this.pitch = in.readFloat();
        this.yaw = in.readFloat();
    }

    public static final Parcelable.Creator<Hotspot> CREATOR = new Parcelable.Creator<Hotspot>() {
        public Hotspot createFromParcel(Parcel source) {
            return new Hotspot(source);
        }

        public Hotspot[] newArray(int size) {
            return new Hotspot[size];
        }
    };
}
