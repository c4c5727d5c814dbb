/*
 * Holds one photo gallery entry, either an image or a video, and carries it between components as
 * a Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order. CREATOR exposes that constructor to the framework.
 */
package it.ixdevex.exponet.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voce della fotogalleria (immagine o video)
 */
public class GalleryItem implements Parcelable {

    private String title;
    private String subTitles;
    private String thumbImageURL;
    private String highResolutionImageURL;
    private String videoUrl;
    /**
     * False marks a video entry, and GalleryFragment then shows a play overlay on top of the
     * high-resolution image.
     */
    private boolean isImage;


    public GalleryItem(String title, String subTitles, String thumbImageURL, String highResolutionImageURL, String videoUrl, boolean isImage) {
        this.title = title;
        this.subTitles = subTitles;
        this.thumbImageURL = thumbImageURL;
        this.highResolutionImageURL = highResolutionImageURL;
        this.videoUrl = videoUrl;
        this.isImage = isImage;
    }

    /**
     * Image-only form: videoUrl stays null and isImage is forced to true.
     */
    public GalleryItem(String title, String subTitles, String thumbImageURL, String highResolutionImageURL) {
        this.title = title;
        this.subTitles = subTitles;
        this.thumbImageURL = thumbImageURL;
        this.highResolutionImageURL = highResolutionImageURL;
        this.isImage = true;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitles() {
        return subTitles;
    }

    public String getThumbImageURL() {
        return thumbImageURL;
    }

    public String getHighResolutionImageURL() {
        return highResolutionImageURL;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isImage() {
        return isImage;
    }

    @Override
    public String toString() {
        return "GalleryItem{" +
                "title='" + title + '\'' +
                ", subTitles='" + subTitles + '\'' +
                ", thumbImageURL='" + thumbImageURL + '\'' +
                ", highResolutionImageURL='" + highResolutionImageURL + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", isImage=" + isImage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. The Parcel constructor reads five strings and then one
        // byte in exactly this sequence, so adding or moving a field means changing both methods.
        dest.writeString(this.title);
        dest.writeString(this.subTitles);
        dest.writeString(this.thumbImageURL);
        dest.writeString(this.highResolutionImageURL);
        dest.writeString(this.videoUrl);
        // The boolean is written as a byte, 1 for true and 0 for false.
        dest.writeByte(this.isImage ? (byte) 1 : (byte) 0);
    }

    private GalleryItem(Parcel in) {
        this.title = in.readString();
        this.subTitles = in.readString();
        this.thumbImageURL = in.readString();
        this.highResolutionImageURL = in.readString();
        this.videoUrl = in.readString();
        // Any nonzero byte reads as true, which matches the 1 written above.
        this.isImage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel source) {
            return new GalleryItem(source);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
