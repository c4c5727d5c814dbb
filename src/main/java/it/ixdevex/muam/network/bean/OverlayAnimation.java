/*
 * Describes an overlay animation from JSON with an alpha, a duration and a type string.
 * AnimationUtils turns the type into an Interpolator and the alpha into a color. The three values
 * travel through a Parcel as float, float, string, in that order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Interpolator;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.engine.AnimationUtils;

public class OverlayAnimation implements Parcelable {

    @SerializedName("alpha")
    private float alpha;

    @SerializedName("duration")
    private float duration;

    @SerializedName("type")
    private String type;

    public float getAlpha() {
        return alpha;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * AnimationUtils maps the type string to an Interpolator on each call, and this class keeps
     * only the raw string.
     */
    public Interpolator getInterpolator(){
        return AnimationUtils.getInterpolator(type);
    }

    /**
     * This uses the same AnimationUtils helper as Overlay, but applies it to this animation's own
     * alpha.
     */
    public int getOverlayColor(){
        return AnimationUtils.getOverlayColor(alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order alpha, duration, type must match the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.alpha);
        dest.writeFloat(this.duration);
        dest.writeString(this.type);
    }

    public OverlayAnimation() {
        alpha = 0;
    }

    protected OverlayAnimation(Parcel in) {
        this.alpha = in.readFloat();
        this.duration = in.readFloat();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<OverlayAnimation> CREATOR = new Parcelable.Creator<OverlayAnimation>() {
        @Override
        public OverlayAnimation createFromParcel(Parcel source) {
            return new OverlayAnimation(source);
        }

        @Override
        public OverlayAnimation[] newArray(int size) {
            return new OverlayAnimation[size];
        }
    };
}
