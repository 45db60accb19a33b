package daltara.max.apiadapter.models;

import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.LogUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Single;

/**
 * Fetches measured data for one Station, or for a Region passed in, and writes the values onto
 * the monitors it already holds (matched by station id and channel id). The counterpart of Index.
 */
public class Data {

    private Station station;

    public Data(Station station) {
        this.station = station;
    }

    /**
     * Leaves station null: only the region methods can be used on an instance built this way.
     */
    public Data(Region region) {
    }

    /**
     * Asynchronous. Updates the latest value of each monitor; the listener gets the station's
     * monitors, or null on any failure.
     */
    public void getLatest(final DataLatestReceivedListener dataLatestReceivedListener) {
        ApiClient.getApi().getStationDataLatest(station.getStationId()).enqueue(new Callback<Station>() {
            @Override
            public void onResponse(Call<Station> call, Response<Station> response) {
                if (response.isSuccessful() && response.body() != null) {
                    copyLatestValues(station, response.body());
                    dataLatestReceivedListener.onDataLatestReceivedListener(station.getMonitors());
                } else {
                    LogUtil.e("getLatest NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message());
                    dataLatestReceivedListener.onDataLatestReceivedListener(null);
                }
            }

            @Override
            public void onFailure(Call<Station> call, Throwable t) {
                LogUtil.e("getLatest " + call.request().url() + " " + t);
                dataLatestReceivedListener.onDataLatestReceivedListener(null);
            }
        });
    }

    /**
     * Asynchronous; updates the latest values of the region's stations when the answer arrives.
     */
    public void getLatestDataAllByRegionId(final Region region) {
        ApiClient.getApi().getRegionDataLatest(region.getRegionId()).enqueue(new Callback<Region>() {
            @Override
            public void onResponse(Call<Region> call, Response<Region> response) {
                if (response.isSuccessful() && response.body() != null) {
                    copyLatestValues(region, response.body());
                } else {
                    LogUtil.e("getLatestDataAllByRegionId NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message());
                }
            }

            @Override
            public void onFailure(Call<Region> call, Throwable t) {
                LogUtil.e("getLatestDataAllByRegionId " + call.request().url() + " " + t);
            }
        });
    }

    /**
     * Emits the region passed in, its stations updated with their latest values.
     */
    public Single<Region> getLatestDataAllByRegionIdObservable(final Region region) {
        return ApiClient.getApi().getRegionDataLatestObservable(region.getRegionId()).map(regionLatest -> {
            copyLatestValues(region, regionLatest);
            return region;
        });
    }

    /**
     * Blocking. Averages of the monitor's channel at the given time base, from hoursBack hours
     * before date (hoursBack is negative) up to date. Returns this station, the monitor's values
     * filled; a failure leaves them as they were.
     */
    public Station getDataAverageFromDate_RangeHoursByChannelId(Monitor monitor, Date date, int timebase, int hoursBack) {
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        from.add(Calendar.HOUR_OF_DAY, hoursBack);
        return executeForValues(ApiClient.getApi().getStationDataAverageByChannelId(station.getStationId(),
                monitor.getChannelId(), new DateParts(from.getTime()).toString(), new DateParts(date).toString(), timebase));
    }

    /**
     * Blocking. The values of the monitor's channel over the day of date, at the given time base.
     * Returns this station, the monitor's values filled; a failure leaves them as they were.
     */
    public Station getDataDailyAverageByChannelId(Monitor monitor, Date date, int timebase) {
        Date[] day = bounds(date, Calendar.DAY_OF_MONTH);
        return executeForValues(ApiClient.getApi().getStationDataDailyByChannelId(station.getStationId(),
                monitor.getChannelId(), new DateParts(day[0]).toString(), new DateParts(day[1]).toString(), timebase));
    }

    /**
     * The asynchronous version: the listener gets the station's monitors, or null on any failure.
     */
    public void getDataDailyAverageByChannelId(Monitor monitor, Date date, Integer timebase,
                                               DataDailyReceivedListener dataDailyReceivedListener) {
        Date[] day = bounds(date, Calendar.DAY_OF_MONTH);
        enqueueForValues(ApiClient.getApi().getStationDataDailyByChannelId(station.getStationId(),
                monitor.getChannelId(), new DateParts(day[0]).toString(), new DateParts(day[1]).toString(), timebase),
                dataDailyReceivedListener);
    }

    /**
     * Daily values of every monitor over the month of date. The listener gets the station's
     * monitors, or null on any failure.
     */
    public void getMonthly(Date date, DataDailyReceivedListener dataDailyReceivedListener) {
        Date[] month = bounds(date, Calendar.MONTH);
        enqueueForValues(ApiClient.getApi().getStationDataMonthly(station.getStationId(),
                new DateParts(month[0]).toString(), new DateParts(month[1]).toString()),
                dataDailyReceivedListener);
    }

    private Station executeForValues(Call<Station> call) {
        try {
            Response<Station> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                copyValues(station, response.body());
            } else {
                LogUtil.e("NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message());
            }
        } catch (IOException e) {
            LogUtil.e(call.request().url() + " " + e);
        }
        return station;
    }

    private void enqueueForValues(Call<Station> call, final DataDailyReceivedListener dataDailyReceivedListener) {
        call.enqueue(new Callback<Station>() {
            @Override
            public void onResponse(Call<Station> call, Response<Station> response) {
                if (response.isSuccessful() && response.body() != null) {
                    copyValues(station, response.body());
                    dataDailyReceivedListener.onDataDailyReceivedListener(station.getMonitors());
                } else {
                    LogUtil.e("NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message());
                    dataDailyReceivedListener.onDataDailyReceivedListener(null);
                }
            }

            @Override
            public void onFailure(Call<Station> call, Throwable t) {
                LogUtil.e(call.request().url() + " " + t);
                dataDailyReceivedListener.onDataDailyReceivedListener(null);
            }
        });
    }

    /**
     * The start of the day (or month) holding date, and the start of the next one.
     */
    private static Date[] bounds(Date date, int field) {
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        if (field == Calendar.MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(field, 1);
        return new Date[]{start.getTime(), end.getTime()};
    }

    private static void copyLatestValues(Region region, Region received) {
        for (Station receivedStation : received.getStationsList()) {
            for (Station station : region.getStationsList()) {
                if (station.getStationId().equals(receivedStation.getStationId())) {
                    copyLatestValues(station, receivedStation);
                }
            }
        }
    }

    private static void copyLatestValues(Station station, Station received) {
        for (Monitor receivedMonitor : received.getMonitors()) {
            Monitor monitor = getMonitorByChannelId(station, receivedMonitor.getChannelId());
            if (monitor != null) {
                monitor.setMonitorLatestValue(receivedMonitor.getMonitorLatestValue());
            }
        }
    }

    private static void copyValues(Station station, Station received) {
        for (Monitor receivedMonitor : received.getMonitors()) {
            Monitor monitor = getMonitorByChannelId(station, receivedMonitor.getChannelId());
            if (monitor != null) {
                monitor.setMonitorValuesList(receivedMonitor.getMonitorValuesList());
            }
        }
    }

    private static Monitor getMonitorByChannelId(Station station, Integer channelId) {
        for (Monitor monitor : station.getMonitors()) {
            if (channelId.equals(monitor.getChannelId())) {
                return monitor;
            }
        }
        return null;
    }

    public interface DataDailyReceivedListener {
        void onDataDailyReceivedListener(List<Monitor> monitors);
    }

    public interface DataLatestReceivedListener {
        void onDataLatestReceivedListener(List<Monitor> monitors);
    }
}
