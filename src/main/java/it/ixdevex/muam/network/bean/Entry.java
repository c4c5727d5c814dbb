/*
 * Gson fills a shop's record from JSON. As a ClusterItem it supplies the map's clustering code
 * with a position, a title (the name) and a snippet (the street). The nested extra, contacts and
 * location objects are parceled one after the other in a fixed order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A shop of the Addiopizzo list: its name, category, contacts and location. It is a marker of
 * the shops' map.
 */
public class Entry implements Parcelable, ClusterItem {

    @SerializedName("name")
    private String name;

    @SerializedName("extra")
    private Extra extra;

    @SerializedName("contacts")
    private Contacts contacts;

    @SerializedName("location")
    private Location location;

    public String getName() {
        return name;
    }

    public Extra getExtra() {
        return extra;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * A shop without a location or position has no place on the map and returns null.
     */
    @Override
    public LatLng getPosition() {
        return location != null && location.getPosition() != null ? location.getPosition().getLatLng() : null;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        // Null when the location or its address is missing. Otherwise it is the street only,
        // without the city.
        return location != null && location.getAddress() != null ? location.getAddress().getStreet() : null;
    }

    @Override
    public String toString() {
        // Relies on the nested objects' own toString for extra, contacts and location, and prints
        // null for any that is missing.
        return "Entry{name='" + name + "', extra=" + extra + ", contacts=" + contacts + ", location=" + location + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Each nested object is written as a Parcelable with its class name. The read order in the
        // Parcel constructor must stay name, extra, contacts, location.
        dest.writeParcelable(this.extra, 0);
        dest.writeParcelable(this.contacts, 0);
        dest.writeParcelable(this.location, 0);
    }

    public Entry() {
    }

    protected Entry(Parcel in) {
        this.name = in.readString();
        this.extra = in.readParcelable(Extra.class.getClassLoader());
        this.contacts = in.readParcelable(Contacts.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel source) {
            return new Entry(source);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
