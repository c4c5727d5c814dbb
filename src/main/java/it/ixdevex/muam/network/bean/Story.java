/*
 * Holds a story as parsed from JSON through its Gson SerializedName keys, with getters and a few
 * setters, and moves it between Android components as a Parcelable. As a ClusterItem for map
 * clustering, it takes its position from its Address and supplies neither a title nor a snippet.
 * writeToParcel and the Parcel constructor use one fixed field order that differs from the
 * declaration order, with shortName last, and the two must change together.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

public class Story implements Parcelable, ClusterItem {


    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("description")
    private String description;
    /**
     * These snake_case fields are bound by their JSON keys and read through getPage, getSound and
     * getSoundUrl.
     */
    @SerializedName("augmented_page")
    private String augmented_page;
    @SerializedName("augmented_sound")
    private String augmented_sound;
    @SerializedName("augmented_sound_url")
    private String augmented_sound_url;
    /**
     * Source of getPosition; when null the story has no map position.
     */
    @SerializedName("address")
    private Address address;
    @SerializedName("resources_base_url")
    private String resourcesBaseUrl;
    @SerializedName("icon")
    private String icon;
    @SerializedName("background")
    private String background;
    @SerializedName("link")
    private String link;
    @SerializedName("augmented_story")
    private boolean augmentedStory;
    @SerializedName("profile_icon")
    private String profileIcon;
    @SerializedName("map_icon")
    private String mapIcon;
    @SerializedName("speakerDescription")
    private String speakerDescription;
    @SerializedName("speaker_icon")
    private String speakerIcon;
    @SerializedName("available_story")
    private boolean availableStory;
    @SerializedName("geofenceAlert")
    private String geofenceAlert;
    @SerializedName("story_version")
    private String storyVersion;
    @SerializedName("bodyguard_title")
    private String bodyguardTitle;
    /**
     * Starts empty, so a story built by the public constructor with no bodyguard_team key still
     * has a non-null list; the getter returns this live list.
     */
    @SerializedName("bodyguard_team")
    protected List<Bodyguard> bodyguards = new ArrayList<>();

    @SerializedName("facebook_photoID")
    protected String facebookPhotoID;

    @SerializedName("share_icon")
    protected String shareIcon;

    /**
     * Read through isTestStory; false unless the JSON sets it.
     */
    @SerializedName("test_story")
    private boolean testStory;

    //<editor-fold desc="Getter">
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }


    public String getDescription() {
        return description;
    }

    /**
     * Returns the field bound to augmented_page; setPage writes the same field.
     */
    public String getPage() {
        return augmented_page;
    }

    /**
     * getSoundUrl and getSound read two separate fields, augmented_sound_url and augmented_sound.
     */
    public String getSoundUrl() {
        return augmented_sound_url;
    }

    public String getSound() {
        return augmented_sound;
    }

    public Address getAddress() {
        return address;
    }

    public String getResourceBaseUrl() {
        return resourcesBaseUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public String getLink() {
        return link;
    }

    /**
     * Uses the get prefix rather than is for this boolean, as getAvailableStory also does.
     */
    public boolean getAugmentedStory() {
        return augmentedStory;
    }

    public String getProfileIcon() {
        return profileIcon;
    }

    public String getSpeakerIcon() {
        return speakerIcon;
    }

    public String getMapIcon() {
        return mapIcon;
    }

    public String getSpeakerDescription() {
        return speakerDescription;
    }

    /**
     * Only description, page, sound, sound url, speaker description, geofence alert and bodyguard
     * title have setters; every other field is fixed once it has been parsed or unparcelled.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setPage(String page) {
        this.augmented_page = page;
    }

    public void setSound(String sound) {
        this.augmented_sound = sound;
    }

    public void setSoundUrl(String soundUrl) {
        this.augmented_sound_url = soundUrl;
    }

    public void setSpeakerDescription(String speakerDescription) {
        this.speakerDescription = speakerDescription;
    }

    public boolean getAvailableStory() { return availableStory; }

    public String getGeofenceAlert() { return geofenceAlert; }

    public void setGeofenceAlert(String geofenceAlert) { this.geofenceAlert = geofenceAlert; }

    public String getStoryVersion() { return storyVersion; }

    public String getBodyguardTitle() {
        return bodyguardTitle;
    }

    public void setBodyguardTitle(String bodyguardTitle) {
        this.bodyguardTitle = bodyguardTitle;
    }

    public List<Bodyguard> getBodyguards() {
        return bodyguards;
    }

    public String getFacebookPhotoID() {
        return facebookPhotoID;
    }

    public String getShareIcon() { return shareIcon; }

    public boolean isTestStory() { return testStory; }

    //</editor-fold>

    //<editor-fold desc="Clusterable">

    @Override
    public String getSnippet() {
        // No snippet is supplied to the clustering code; getTitle below likewise returns null.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public LatLng getPosition() {
        // Delegates to the Address; a story without an address yields a null position instead of
        // throwing.
        return address != null ? address.getPosition() : null;
    }

    //</editor-fold>

    @Override
    public String toString() {
        return "Story{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", shortName='" + shortName + '\'' +
                ", description='" + description + '\'' +
                ", augmented_page='" + augmented_page + '\'' +
                ", augmented_sound='" + augmented_sound + '\'' +
                ", augmented_sound_url='" + augmented_sound_url + '\'' +
                ", address=" + address +
                ", resourcesBaseUrl='" + resourcesBaseUrl + '\'' +
                ", icon='" + icon + '\'' +
                ", background='" + background + '\'' +
                ", link='" + link + '\'' +
                ", augmentedStory=" + augmentedStory +
                ", profileIcon='" + profileIcon + '\'' +
                ", mapIcon='" + mapIcon + '\'' +
                ", speakerDescription='" + speakerDescription + '\'' +
                ", speakerIcon='" + speakerIcon + '\'' +
                ", availableStory=" + availableStory +
                ", geofenceAlert='" + geofenceAlert + '\'' +
                ", storyVersion='" + storyVersion + '\'' +
                ", bodyguardTitle='" + bodyguardTitle + '\'' +
                ", bodyguards=" + bodyguards +
                ", facebookPhotoID='" + facebookPhotoID + '\'' +
                ", shareIcon='" + shareIcon + '\'' +
                ", testStory=" + testStory +
                '}';
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must be mirrored by the reads in the Parcel constructor; every field is
        // written, but not in declaration order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.augmented_page);
        dest.writeString(this.augmented_sound);
        dest.writeString(this.augmented_sound_url);
        // writeParcelable accepts a null address, which readParcelable gives back as null.
        dest.writeParcelable(this.address, 0);
        dest.writeString(this.resourcesBaseUrl);
        dest.writeString(this.icon);
        dest.writeString(this.background);
        dest.writeString(this.link);
        // Each boolean goes as one byte, 1 or 0, and the constructor turns it back with a non-zero
        // test.
        dest.writeByte(this.augmentedStory ? (byte) 1 : (byte) 0);
        dest.writeString(this.profileIcon);
        dest.writeString(this.mapIcon);
        dest.writeString(this.speakerDescription);
        dest.writeString(this.speakerIcon);
        dest.writeByte(this.availableStory ? (byte) 1 : (byte) 0);
        dest.writeString(this.geofenceAlert);
        dest.writeString(this.storyVersion);
        dest.writeString(this.bodyguardTitle);
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null.
        dest.writeTypedList(this.bodyguards);
        dest.writeString(this.facebookPhotoID);
        dest.writeString(this.shareIcon);
        dest.writeByte(this.testStory ? (byte) 1 : (byte) 0);
        // shortName is declared third but written last; the constructor reads it last to match.
        dest.writeString(this.shortName);
    }

    /**
     * Public no-argument constructor; its field initializer leaves bodyguards as an empty list.
     */
    public Story() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
     * value.
     */
    protected Story(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.augmented_page = in.readString();
        this.augmented_sound = in.readString();
        this.augmented_sound_url = in.readString();
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.resourcesBaseUrl = in.readString();
        this.icon = in.readString();
        this.background = in.readString();
        this.link = in.readString();
        this.augmentedStory = in.readByte() != 0;
        this.profileIcon = in.readString();
        this.mapIcon = in.readString();
        this.speakerDescription = in.readString();
        this.speakerIcon = in.readString();
        this.availableStory = in.readByte() != 0;
        this.geofenceAlert = in.readString();
        this.storyVersion = in.readString();
        this.bodyguardTitle = in.readString();
        // Rebuilt through Bodyguard.CREATOR, replacing the empty list from the field initializer.
        this.bodyguards = in.createTypedArrayList(Bodyguard.CREATOR);
        this.facebookPhotoID = in.readString();
        this.shareIcon = in.readString();
        this.testStory = in.readByte() != 0;
        this.shortName = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild a Story from a parcel and to allocate Story
     * arrays.
     */
    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel source) {
            return new Story(source);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
    //</editor-fold>


}
