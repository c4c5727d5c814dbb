/*
 * Plain Gson holder for one search result: a double rating, a reference image id string and an
 * integer dataset id. It has no setters and is not Parcelable.
 */
package it.ixdevex.muam.network.bean;

import com.google.gson.annotations.SerializedName;

public class SearchResult {

    @SerializedName("rating")
    private double rating;

    @SerializedName("refImgId")
    private String refImgId;

    @SerializedName("dsId")
    private int dsId;

    public String getRefImgId() {
        return refImgId;
    }

    public double getRating() {
        return rating;
    }

    public int getDsId() {
        return dsId;
    }
}
