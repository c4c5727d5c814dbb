/*
 * Gson fills the map from the wrapped body. Parceling writes the map and reads it back into a new
 * HashMap.
 */
package it.ixdevex.muam.network.reply;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.volley.IDummyJsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A story's language file: a flat map from each key of the story JSON to its text in one
 * language. The file is a bare object, so it is read wrapped under "dummy".
 */
public class NomaLanguageReply extends BaseReply implements IDummyJsonObject, Parcelable {

    @SerializedName("dummy")
    private Map<String, String> languageMap;

    public Map<String, String> getLanguageMap() {
        return languageMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every key and value of the map in one call, and readMap restores them.
        dest.writeMap(this.languageMap);
    }

    public NomaLanguageReply() {
    }

    protected NomaLanguageReply(Parcel in) {
        // A fresh HashMap is filled, so the unparceled map is always a HashMap, whatever map type
        // Gson built.
        this.languageMap = new HashMap<>();
        in.readMap(this.languageMap, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<NomaLanguageReply> CREATOR = new Parcelable.Creator<NomaLanguageReply>() {
        @Override
        public NomaLanguageReply createFromParcel(Parcel source) {
            return new NomaLanguageReply(source);
        }

        @Override
        public NomaLanguageReply[] newArray(int size) {
            return new NomaLanguageReply[size];
        }
    };
}
