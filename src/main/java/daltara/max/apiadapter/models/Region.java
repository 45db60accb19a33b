package daltara.max.apiadapter.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A region with its stations. The region-index answer is a Region too: indexDataSet holds the
 * latest entry of each station and indexDateEntryRegionLatest the region's own. index and data
 * fetch for this region; they are not stored and are rebuilt with every new instance.
 */
public class Region {
    private Integer regionId;
    private String name;
    private List<Station> stationsList = new ArrayList<>();
    private IndexDataSet indexDataSet;
    private IndexDateEntry indexDateEntryRegionLatest;

    public transient Index index = new Index(this);
    public transient Data data = new Data(this);

    public Region() {
    }

    public Integer getRegionId() {
        return regionId;
    }

    public List<Station> getStationsList() {
        return stationsList;
    }

    public IndexDataSet getIndexDataSet() {
        return indexDataSet;
    }

    public void setIndexDataSet(IndexDataSet indexDataSet) {
        this.indexDataSet = indexDataSet;
    }

    public IndexDateEntry getIndexDateEntryRegionLatest() {
        return indexDateEntryRegionLatest;
    }

    public void setIndexDateEntryRegionLatest(IndexDateEntry indexDateEntryRegionLatest) {
        this.indexDateEntryRegionLatest = indexDateEntryRegionLatest;
    }

    @Override
    public String toString() {
        return "Region{" +
                "regionId=" + regionId +
                ", name='" + name + '\'' +
                ", stations=" + stationsList.size() +
                ", indexDateEntryRegionLatest=" + indexDateEntryRegionLatest +
                '}';
    }

    public interface RegionIndexLatestReceivedListener {
        void onRegionIndexLatestReceivedListener(Region region);
    }

    public interface RegionDataLatestReceivedListener {
        void onRegionDataLatestReceivedListener(Region region);
    }
}
