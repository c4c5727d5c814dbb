/*
 * Read-only holder that Gson fills from JSON with a start, an end, a dataset id, a measure name
 * and a duration in milliseconds, all kept as strings. It is not Parcelable.
 */
package it.ixdevex.muam.network.bean;

import com.google.gson.annotations.SerializedName;

public class Measurement {

    @SerializedName("start")
    private String start;

    @SerializedName("dataset_id")
    private String dataset_id;

    @SerializedName("end")
    private String end;

    /**
     * The duration stays text here, so callers must parse it to a number themselves.
     */
    @SerializedName("duration_in_ms")
    private String duration_in_ms;

    @SerializedName("measure_name")
    private String measure_name;

    public String getStart() {
        return start;
    }

    public String getDataset_id() {
        return dataset_id;
    }

    public String getEnd() {
        return end;
    }

    public String getDuration_in_ms() {
        return duration_in_ms;
    }

    public String getMeasure_name() {
        return measure_name;
    }
}
