/*
 * Parsed image-search reply with a list of measurements and a list of search results, filled by
 * Gson from the annotated keys; either stays null when its key is absent.
 */
package it.ixdevex.muam.network.reply;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.bean.Measurement;
import it.ixdevex.muam.network.bean.SearchResult;

import java.util.List;

public class DuserSearchImgReply extends BaseReply {

    @SerializedName("measurements")
    private List<Measurement> measurements;

    @SerializedName("searchResults")
    private List<SearchResult> searchResults;

    public List<Measurement> getMeasurements() {
        return measurements;
    }

    public List<SearchResult> getSearchResults() {
        return searchResults;
    }
}
