package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

import daltara.max.apiadapter.EnviApi;
import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A monitoring station with its monitors and index state. index and data fetch for this station;
 * they are not stored or parcelled and are rebuilt with every new instance.
 */
public class Station implements Parcelable {
    private Integer stationId;
    private Integer regionId;
    private String name;
    private String title;
    private String owner;
    private Location location;
    private Integer timeBase;
    private List<Monitor> monitors = new ArrayList<>();
    private IndexDateEntry indexLatest;
    private IndexDataSet indexDataSet;

    /** The forecast index of the next five days (map forecast layer). */
    public float[] values;
    public String lastUpdate;

    public transient Index index = new Index(this);
    public transient Data data = new Data(this);

    public Station() {
    }

    public Integer getStationId() {
        return stationId;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The station's time base in minutes. With asReported false, a station that reports none gets
     * the default data time base, so requests and chart steps always have one.
     */
    public Integer getTimeBase(boolean asReported) {
        if (asReported || timeBase != null) {
            return timeBase;
        }
        return EnviApi.getDefaultDataTimeBase();
    }

    public List<Monitor> getMonitors() {
        return monitors;
    }

    public Monitor getMonitorByPollutantId(int pollutantId) {
        for (Monitor monitor : monitors) {
            if (monitor.getPollutantId() == pollutantId) {
                return monitor;
            }
        }
        return null;
    }

    /**
     * With inverseRedirect, finds the monitor of the pollutant that is not a redirect monitor (the
     * one a redirect monitor takes its colour from); otherwise the redirect one.
     */
    public Monitor getMonitorByPollutantId(int pollutantId, boolean inverseRedirect) {
        for (Monitor monitor : monitors) {
            if (monitor.getPollutantId() == pollutantId && monitor.isRedirectMonitor() != inverseRedirect) {
                return monitor;
            }
        }
        return null;
    }

    /**
     * Orders the monitors (this station's when monitorsToSort is null) by their place in
     * pollIds; pollutants not listed go last, in their current order.
     */
    public void sortMonitorsByPollIdsList(List<Monitor> monitorsToSort, final List<Integer> pollIds) {
        List<Monitor> list = monitorsToSort == null ? monitors : monitorsToSort;
        Collections.sort(list, (m1, m2) -> Integer.compare(rank(pollIds, m1), rank(pollIds, m2)));
    }

    private static int rank(List<Integer> pollIds, Monitor monitor) {
        int i = pollIds.indexOf(monitor.getPollutantId());
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    public IndexDateEntry getIndexLatest() {
        return indexLatest;
    }

    public void setIndexLatest(IndexDateEntry indexLatest) {
        this.indexLatest = indexLatest;
    }

    public IndexDataSet getIndexDataSet() {
        return indexDataSet;
    }

    public void setIndexDataSet(IndexDataSet indexDataSet) {
        this.indexDataSet = indexDataSet;
    }

    /**
     * The latest index of a pollutant (the worst index for the index ids), or null.
     */
    public IndexValue getIndexByPollutantId(int pollutantId) {
        if (indexLatest == null) {
            return null;
        }
        return indexLatest.getIndexByPollutantId(pollutantId);
    }

    public static List<Station> getStationsFromRegions(List<Region> regions) {
        List<Station> stations = new ArrayList<>();
        for (Region region : regions) {
            stations.addAll(region.getStationsList());
        }
        return stations;
    }

    public static void clearMonitorsValuesList(Station station) {
        if (station == null) {
            return;
        }
        for (Monitor monitor : station.monitors) {
            monitor.clearMonitorsValuesList();
        }
    }

    /**
     * Fetches one station with its monitors and latest values. The listener gets null on any
     * failure.
     */
    public static void getStation(int stId, final StationReceivedListener stationReceivedListener) {
        ApiClient.getApi().getStation(stId).enqueue(new Callback<Station>() {
            @Override
            public void onResponse(Call<Station> call, Response<Station> response) {
                if (!response.isSuccessful()) {
                    LogUtil.e("getStation NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message());
                }
                stationReceivedListener.onStationReceivedListener(response.body());
            }

            @Override
            public void onFailure(Call<Station> call, Throwable t) {
                LogUtil.e("getStation " + call.request().url() + " " + t);
                stationReceivedListener.onStationReceivedListener(null);
            }
        });
    }

    public interface StationReceivedListener {
        void onStationReceivedListener(Station station);
    }

    @Override
    public String toString() {
        return "Station{" +
                "stationId=" + stationId +
                ", regionId=" + regionId +
                ", name='" + name + '\'' +
                ", timeBase=" + timeBase +
                ", indexLatest=" + indexLatest +
                ", monitors=" + monitors +
                '}';
    }

    protected Station(Parcel in) {
        stationId = (Integer) in.readValue(Integer.class.getClassLoader());
        regionId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        title = in.readString();
        owner = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        timeBase = (Integer) in.readValue(Integer.class.getClassLoader());
        monitors = in.createTypedArrayList(Monitor.CREATOR);
        indexLatest = in.readParcelable(IndexDateEntry.class.getClassLoader());
        values = in.createFloatArray();
        lastUpdate = in.readString();
    }

    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(stationId);
        dest.writeValue(regionId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(owner);
        dest.writeParcelable(location, flags);
        dest.writeValue(timeBase);
        dest.writeTypedList(monitors);
        dest.writeParcelable(indexLatest, flags);
        dest.writeFloatArray(values);
        dest.writeString(lastUpdate);
    }
}
