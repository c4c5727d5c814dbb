/*
 * Carries category, subcategory, card and category-type strings plus an integer sale value from
 * JSON. cat, subcat and card can be replaced after parsing, while catType and sale cannot. The
 * five fields are parcelled in declaration order, and the private Parcel constructor, reached only
 * through CREATOR, reads them back in that order.
 */
package it.ixdevex.muam.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Extra implements Parcelable {
    @SerializedName("cat")
    private String cat;
    @SerializedName("subcat")
    private String subcat;
    @SerializedName("card")
    private String card;
    @SerializedName("cat_type")
    private String catType;
    /**
     * Primitive int, so a missing "sale" key leaves 0.
     */
    @SerializedName("sale")
    private int sale;

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getCatType() {
        return catType;
    }

    public int getSale() {
        return sale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cat);
        dest.writeString(this.subcat);
        dest.writeString(this.card);
        dest.writeString(this.catType);
        dest.writeInt(this.sale);
    }

    public Extra() {
    }

    /**
     * Reads cat, subcat, card, catType, then sale, matching writeToParcel; adding a field means
     * changing both methods at the same position.
     */
    private Extra(Parcel in) {
        this.cat = in.readString();
        this.subcat = in.readString();
        this.card = in.readString();
        this.catType = in.readString();
        this.sale = in.readInt();
    }

    public static final Parcelable.Creator<Extra> CREATOR = new Parcelable.Creator<Extra>() {
        public Extra createFromParcel(Parcel source) {
            return new Extra(source);
        }

        public Extra[] newArray(int size) {
            return new Extra[size];
        }
    };
}
