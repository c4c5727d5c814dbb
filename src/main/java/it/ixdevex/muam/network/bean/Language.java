/*
 * Gson fills the single URL of a language file from JSON, and it is carried between components as
 * a one-string Parcelable.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A supported language of a story: the link of its language file.
 */
public class Language implements Parcelable {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only parceled field, read back by the Parcel constructor.
        dest.writeString(this.url);
    }

    public Language() {
    }

    protected Language(Parcel in) {
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
