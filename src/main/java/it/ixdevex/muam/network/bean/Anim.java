/*
 * Holds an animation's duration and type string as read from JSON by Gson, on top of the fields it
 * inherits from Position, and turns the type into an Interpolator when asked. It is Parcelable:
 * writeToParcel writes the parent's fields first, then duration, then type, and the Parcel
 * constructor reads them back in that same order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Interpolator;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.engine.AnimationUtils;

public class Anim extends Position {


    public int getDuration() {
        return duration;
    }

    @SerializedName("duration")
    private int duration;
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }


    /**
     * Resolves the interpolator again on every call by passing the raw type string to
     * AnimationUtils; nothing is cached in this object.
     */
    public Interpolator getInterpolator() {
        return AnimationUtils.getInterpolator(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.duration);
        dest.writeString(this.type);
    }

    public Anim() {
    }

    /**
     * Must call super first so the parent's data is consumed before duration and type, matching
     * writeToParcel.
     */
    protected Anim(Parcel in) {
        super(in);
        this.duration = in.readInt();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Anim> CREATOR = new Parcelable.Creator<Anim>() {
        public Anim createFromParcel(Parcel source) {
            return new Anim(source);
        }

        public Anim[] newArray(int size) {
            return new Anim[size];
        }
    };

}
