/*
 * Holds a station's index at one moment and can travel in a Parcel. IndexDataSet calls
 * getIndexByPollutantId on each entry to turn a series into chart points. The Parcel constructor
 * reads the fields back in the same order that writeToParcel writes them.
 */
package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

import daltara.max.apiadapter.utils.PollutantUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The index state of one station at one time: the worst index and the index of each pollutant.
 */
public class IndexDateEntry implements Parcelable {
    private Integer stationId;
    private Date date;
    private IndexValue worstIndex;
    private List<IndexValue> indexValues = new ArrayList<>();

    public IndexDateEntry() {
    }

    public Integer getStationId() {
        return stationId;
    }

    public Date getDate() {
        return date;
    }

    public IndexValue getWorstIndex() {
        return worstIndex;
    }

    /**
     * The worst index for an index pollutant id, else the pollutant's own index (the worst one
     * when that is the pollutant), or null.
     */
    IndexValue getIndexByPollutantId(int pollutantId) {
        // Index pollutant ids ask for the overall index, so the worst one answers even if
        // indexValues holds an entry with that id.
        if (PollutantUtils.isIndexPollutant(pollutantId)) {
            return worstIndex;
        }
        // A listed entry wins over worstIndex: if the worst pollutant is also in indexValues, the
        // listed object is returned.
        for (IndexValue indexValue : indexValues) {
            if (indexValue.getPollutantId() == pollutantId) {
                return indexValue;
            }
        }
        // Covers an entry whose worst pollutant is missing from indexValues; e.g. a worstIndex for
        // pollutant 5 with an empty list still answers for 5.
        if (worstIndex != null && worstIndex.getPollutantId() == pollutantId) {
            return worstIndex;
        }
        return null;
    }

    @Override
    public String toString() {
        return "IndexDateEntry{" +
                "stationId=" + stationId +
                ", date=" + date +
                ", worstIndex=" + worstIndex +
                '}';
    }

    /**
     * The order must stay stationId, date as millis, worstIndex, indexValues, to match
     * writeToParcel.
     */
    protected IndexDateEntry(Parcel in) {
        stationId = (Integer) in.readValue(Integer.class.getClassLoader());
        date = new Date(in.readLong());
        worstIndex = in.readParcelable(IndexValue.class.getClassLoader());
        indexValues = in.createTypedArrayList(IndexValue.CREATOR);
    }

    public static final Creator<IndexDateEntry> CREATOR = new Creator<IndexDateEntry>() {
        @Override
        public IndexDateEntry createFromParcel(Parcel in) {
            return new IndexDateEntry(in);
        }

        @Override
        public IndexDateEntry[] newArray(int size) {
            return new IndexDateEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(stationId);
        dest.writeLong(date.getTime());
        dest.writeParcelable(worstIndex, flags);
        dest.writeTypedList(indexValues);
    }
}
