package daltara.max.apiadapter.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Provides running average values for monitor data.
 */
public class DataSetRunningAvg {

    @SerializedName("data")
    public List<MonitorRunningAvgValue> runningAvgValueList;
    /**
     * Has no SerializedName annotation, so Gson binds it by its field name.
     */
    public int stationId;

}
