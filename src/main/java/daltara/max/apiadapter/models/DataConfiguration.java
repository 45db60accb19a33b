/*
 * Holds one data configuration record, deserialized by Gson from JSON keys such as Id, Type,
 * Interval and LastRunDate. The class has only getters and a toString for logging, so every value
 * comes from Gson reflection. Fields missing from the JSON stay at zero, false or null.
 */
package daltara.max.apiadapter.models;

import com.google.gson.annotations.SerializedName;

public class DataConfiguration {

    @SerializedName("Id")
    private int id;
    @SerializedName("Type")
    private int type;
    @SerializedName("IndexType")
    private int indexType;
    @SerializedName("Name")
    private String name;
    @SerializedName("Interval")
    private int interval;
    @SerializedName("Offset")
    private int offset;
    @SerializedName("SaveDays")
    private int saveDays;
    /**
     * Kept as the raw API string. Nothing here parses it into a date.
     */
    @SerializedName("LastRunDate")
    private String lastRunDate;
    @SerializedName("RoundType")
    private int roundType;
    @SerializedName("IsTimeEnding")
    private boolean isTimeEnding;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getIndexType() {
        return indexType;
    }

    public String getName() {
        return name;
    }

    public int getInterval() {
        return interval;
    }

    public int getOffset() {
        return offset;
    }

    public int getSaveDays() {
        return saveDays;
    }

    public String getLastRunDate() {
        return lastRunDate;
    }

    public int getRoundType() {
        return roundType;
    }

    public boolean getIsTimeEnding() {
        return isTimeEnding;
    }

    /**
     * Lists every field and quotes the string fields, for log output.
     */
    @Override
    public String toString() {
        return "DataConfiguration{" +
                "id=" + id +
                ", type=" + type +
                ", indexType=" + indexType +
                ", name='" + name + '\'' +
                ", interval=" + interval +
                ", offset=" + offset +
                ", saveDays=" + saveDays +
                ", lastRunDate='" + lastRunDate + '\'' +
                ", roundType=" + roundType +
                ", isTimeEnding=" + isTimeEnding +
                '}';
    }
}
