/*
 * Carries one pollutant's index reading and can travel in a Parcel. The shown value and the scale
 * position are kept apart. getIndexValueInt rounds the position, while getIndexValue(String) and
 * getIndexValueByFlavor round the value, the latter using the flavour stored in EnviApi.
 */
package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

import daltara.max.apiadapter.EnviApi;

/**
 * The index of one pollutant at one time: the value shown, the position on the index scale and
 * the band colour. -9999 marks a missing value; a value of 2000 marks a placeholder.
 */
public class IndexValue implements Parcelable {
    private String name;
    private Integer pollutantId;
    private String pollutantName;
    private float value;
    /**
     * This is the position on the index scale, and -9999 means missing. IndexDataSet builds its
     * chart points with false as the last argument to MonitorValue when it sees that value.
     */
    private Float indexValue;
    private String color;
    private String description;
    private Integer indexTimeBase;

    public IndexValue(String name, int pollutantId, String pollutantName, float value, float indexValue,
                      String color, String description, int indexTimeBase) {
        this.name = name;
        this.pollutantId = pollutantId;
        this.pollutantName = pollutantName;
        this.value = value;
        this.indexValue = indexValue;
        this.color = color;
        this.description = description;
        this.indexTimeBase = indexTimeBase;
    }

    public Integer getPollutantId() {
        return pollutantId;
    }

    public String getPollutantName() {
        return pollutantName;
    }

    public float getValue() {
        return value;
    }

    public Float getIndexValue() {
        return indexValue;
    }

    /**
     * Math.round on the unboxed Float rounds half up, e.g. 42.5 gives 43 and 42.4 gives 42;
     * indexValue must not be null here.
     */
    public Integer getIndexValueInt() {
        return Math.round(indexValue);
    }

    /**
     * The whole number a flavour shows for this index.
     */
    public Integer getIndexValue(String flavor) {
        // Rounds value rather than indexValue; e.g. a value of 3.5 gives 4 whatever indexValue
        // holds.
        return Math.round(value);
    }

    /**
     * Reads the flavour stored by EnviApi.init, so init must run before this is called.
     */
    public Integer getIndexValueByFlavor() {
        return getIndexValue(EnviApi.getFlavor());
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public Integer getIndexTimeBase() {
        return indexTimeBase;
    }

    @Override
    public String toString() {
        return "IndexValue{" +
                "pollutantId=" + pollutantId +
                ", pollutantName='" + pollutantName + '\'' +
                ", value=" + value +
                ", indexValue=" + indexValue +
                ", color='" + color + '\'' +
                ", indexTimeBase=" + indexTimeBase +
                '}';
    }

    /**
     * Fields are read in the exact order writeToParcel writes them. The boxed ones go through
     * readValue, so a null written by writeValue comes back as null.
     */
    protected IndexValue(Parcel in) {
        name = in.readString();
        pollutantId = (Integer) in.readValue(Integer.class.getClassLoader());
        pollutantName = in.readString();
        value = in.readFloat();
        indexValue = (Float) in.readValue(Float.class.getClassLoader());
        color = in.readString();
        description = in.readString();
        indexTimeBase = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<IndexValue> CREATOR = new Creator<IndexValue>() {
        @Override
        public IndexValue createFromParcel(Parcel in) {
            return new IndexValue(in);
        }

        @Override
        public IndexValue[] newArray(int size) {
            return new IndexValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(pollutantId);
        dest.writeString(pollutantName);
        // value is written as a plain float, so it carries no null marker, unlike indexValue just
        // after it.
        dest.writeFloat(value);
        dest.writeValue(indexValue);
        dest.writeString(color);
        dest.writeString(description);
        dest.writeValue(indexTimeBase);
    }
}
