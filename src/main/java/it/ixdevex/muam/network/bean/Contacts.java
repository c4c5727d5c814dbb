/*
 * Holds a phone number and a web address from JSON, both read-only after parsing. They are
 * parcelled as two strings, phone first and web second, in the order the Parcel constructor reads
 * them.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Contacts implements Parcelable {


    @SerializedName("phone")
    private String phone;
    @SerializedName("web")
    private String web;

    public String getPhone() {
        return phone;
    }


    public String getWeb() {
        return web;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.web);
    }

    public Contacts() {
    }

    /**
     * Either value may be null if the JSON lacked it; nulls survive the Parcel round trip.
     */
    protected Contacts(Parcel in) {
        this.phone = in.readString();
        this.web = in.readString();
    }

    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        public Contacts createFromParcel(Parcel source) {
            return new Contacts(source);
        }

        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };
}
