/*
 * Holds an overlay's alpha and an optional OverlayAnimation from JSON. It computes the overlay
 * color from alpha through AnimationUtils, and parcels the alpha followed by the nested animation.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.engine.AnimationUtils;

public class Overlay implements Parcelable {

    @SerializedName("alpha")
    private float alpha;

    @SerializedName("animation")
    private OverlayAnimation overlayAnimation;

    public float getAlpha() {
        return alpha;
    }

    public OverlayAnimation getOverlayAnimation() {
        return overlayAnimation;
    }


    /**
     * The color is recomputed from the stored alpha on each call, and the mapping from alpha to
     * color lives in AnimationUtils.
     */
    public int getOverlayColor(){
        return AnimationUtils.getOverlayColor(alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.alpha);
        // The animation may be null. writeParcelable then writes a null marker, and the
        // constructor reads null back.
        dest.writeParcelable(this.overlayAnimation, 0);
    }

    public Overlay() {
        alpha = 0;
    }

    protected Overlay(Parcel in) {
        this.alpha = in.readFloat();
        this.overlayAnimation = in.readParcelable(OverlayAnimation.class.getClassLoader());
    }

    public static final Parcelable.Creator<Overlay> CREATOR = new Parcelable.Creator<Overlay>() {
        @Override
        public Overlay createFromParcel(Parcel source) {
            return new Overlay(source);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };
}
