/*
 * Holds response metadata parsed by Gson: a status, a server id, version and model version
 * strings, a distance value, a server time and a request id. It is not Parcelable and has only
 * getters, so it is read-only after parsing.
 */
package it.ixdevex.muam.network.bean;

import com.google.gson.annotations.SerializedName;

public class Info {

    @SerializedName("status")
    private StatusValue status;
    @SerializedName("arServerId")
    private String arServerId;
    @SerializedName("version")
    private String version;
    @SerializedName("modelVersion")
    private String modelVersion;
    /**
     * The JSON key is spelled differently from the field; rename only the field and keep the
     * annotation value so parsing still matches.
     */
    @SerializedName("distanceToFirstExludedItem")
    private int distanceToFirstExcludedItem;
    @SerializedName("serverTime")
    private long serverTime;
    @SerializedName("requestId")
    private String requestId;


    /**
     * Gson matches enum constants by name, so status must be exactly updated, no_change or cached;
     * any other text yields null.
     */
    public enum StatusValue {updated, no_change, cached}

    public String getArServerId() {
        return arServerId;
    }

    public String getVersion() {
        return version;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public int getDistanceToFirstExcludedItem() {
        return distanceToFirstExcludedItem;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public StatusValue getStatus() {
        return status;
    }
}
