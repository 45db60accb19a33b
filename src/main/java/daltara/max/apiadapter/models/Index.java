/*
 * Fetches air-quality index readings from a REST API through Retrofit and attaches them to Station
 * and Region model objects. Two flavor checks run before every request: isHaveIndex can skip the
 * request and report an empty result, and isUseIndexFastService picks between the fast-service and
 * the regular endpoints. Results reach callers through listener callbacks, an RxJava Single, or
 * blocking calls that return the updated model. Each path writes into the station held by this
 * instance or into the Region passed in, so callers read the data back from those shared objects.
 * getLowerIndexColor then reduces a list of stations to the colour of the lowest worst-index
 * reading.
 */
package daltara.max.apiadapter.models;

import android.os.Parcel;
import android.os.Parcelable;

import daltara.max.apiadapter.EnviApi;
import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.LogUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Single;
import rx.functions.Func1;

/**
 * Wraps one Station and loads its latest or daily index data. It also loads the latest data for
 * every station of a Region. It is Parcelable so it can be passed between Android components, and
 * only the station travels with it.
 */
public class Index implements Parcelable {

    /**
     * The station that getLatest and both getDaily methods read its id from and write their
     * results into. It is null when the Region constructor was used.
     */
    private Station station;

    /**
     * Keeps a reference to the caller's Station, so index data fetched later shows up on that same
     * object.
     */
    public Index(Station station) {
        this.station = station;
    }

    /**
     * Leaves station null. The region methods take their Region as a parameter and never read the
     * field, while getLatest and getDaily do read it.
     */
    public Index(Region region) {
    }

    /**
     * Returns false for the four flavors listed, which makes every fetch method return null, an
     * unchanged region, or a null listener result without touching the network. Any other flavor,
     * including an unknown one, returns true. Matching is exact and case-sensitive, and a null
     * flavor throws NullPointerException because Java cannot switch on a null String.
     */
    private static Boolean isHaveIndex() {
        switch (EnviApi.getFlavor()) {
            case "israelForecast":
            case "IsraelFloods":
            case "IsraelMeteo":
            case "Bangkok":
                return false;
        }
        return true;
    }

    /**
     * Returns true only for the flavors listed, and those requests go to the fast-service
     * endpoints. Every other flavor falls to default and uses the regular endpoints. A flavor must
     * appear here to switch endpoints, because each caller's inner switch builds the same
     * fast-service call in every case.
     */
    private static Boolean isUseIndexFastService() {
        switch (EnviApi.getFlavor()) {
            case "readymix":
            case "Wisconsin":
            case "WisconsinGoogle":
            case "Oregon":
            case "AireTLAXCALA":
            case "juarez":
            case "hidalgo":
            case "Hawaii":
            case "UKAir":
            case "Kent":
            case "Northlincs":
            case "KuwaitAir":
            case "SouthAfrica":
            case "MoroccoAir":
            case "finlandAir":
            case "JyvaskylaAir":
            case "lahti":
            case "VarkausAir":
            case "KoupioAir":
            case "ImatraAir":
            case "Haifa":
            case "NeotHovav":
            case "AirQualityWA":
            case "MauritiusAir":
            case "Thailand":
            case "BacNinh":
            case "appollution":
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks the server for the latest index of all stations, but hands the listener the caller's
     * own stationList unchanged. Any non-null body is enough for that. An empty body, an HTTP
     * error or a network failure all give the listener null, and so does a flavor without index
     * data, before any request is made.
     */
    private static void getLatestIndexAll(
            final List<Station> stationList, final IndexLatestAllReceivedListener indexLatestAllReceivedListener) {
        if (!isHaveIndex()) {
            indexLatestAllReceivedListener.onIndexLatestAllReceivedListener(null);
            return;
        }
        Call<IndexDataSet> call = ApiClient.getApi().getIndexLatestAll();

        // Retrofit runs the request on a background thread and, on Android, delivers onResponse
        // and onFailure on the main thread by default.
        call.enqueue(new Callback<IndexDataSet>() {
            @Override
            public void onResponse(Call<IndexDataSet> call, Response<IndexDataSet> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        indexLatestAllReceivedListener.onIndexLatestAllReceivedListener(stationList);
                    } else {
                        indexLatestAllReceivedListener.onIndexLatestAllReceivedListener(null);
                    }
                } else {
                    // The error body is logged as an object here, so its content is not read.
                    LogUtil.e("getRegions NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                    indexLatestAllReceivedListener.onIndexLatestAllReceivedListener(null);
                }
            }


            @Override
            public void onFailure(Call<IndexDataSet> call, Throwable e) {
                LogUtil.e("getLatestIndexAll " + e.getMessage() + " " + call.request().url() + " " + e.toString());
                e.printStackTrace();
                indexLatestAllReceivedListener.onIndexLatestAllReceivedListener(null);
            }
        });
    }

    /**
     * Fetches the single latest index entry for this station. On success it stores the entry with
     * station.setIndexLatest, so the station keeps it for later reads such as getLowerIndexColor.
     * The listener then gets that entry, or null on any failure. This needs the Station
     * constructor, because this.station is dereferenced right away.
     */
    public void getLatest(final IndexLatestReceivedListener indexLatestReceivedListener) {
        android.util.Log.d("pttt", "getLatest");
        if (!isHaveIndex()) {
            indexLatestReceivedListener.onIndexLatestReceivedListener(null);
            return;
        }

        Call<IndexDataSet> call;
        // Every case in this switch, including default, builds the same fast-service call, so only
        // isUseIndexFastService decides the endpoint.
        if (isUseIndexFastService()) {
            switch (EnviApi.getFlavor()) {
                case "readymix":
                    call = ApiClient.getApi().getIndexFastServiceLatest(this.station.getStationId());
                    break;
                case "AireTLAXCALA":
                case "juarez":
                case "hidalgo":
                case "Hawaii":
                case "Kent":
                case "KuwaitAir":
                case "SouthAfrica":
                case "Wisconsin":
                case "WisconsinGoogle":
                case "Oregon":
                case "UKAir":
                case "Northlincs":
                case "MoroccoAir":
                case "finlandAir":
                case "JyvaskylaAir":
                case "lahti":
                case "VarkausAir":
                case "KoupioAir":
                case "ImatraAir":
                case "Haifa":
                case "NeotHovav":
                case "AirQualityWA":
                case "MauritiusAir":
                case "Thailand":
                case "BacNinh":
                case "appollution":
                default:
                    call = ApiClient.getApi().getIndexFastServiceLatest(this.station.getStationId());
                    break;
            }
        } else {
            // Regular endpoint for flavors that are not in the fast-service list.
            call = ApiClient.getApi().getIndexLatest(this.station.getStationId());
        }

        call.enqueue(new Callback<IndexDataSet>() {
            @Override
            public void onResponse(Call<IndexDataSet> call, Response<IndexDataSet> response) {
                if (response.isSuccessful()) {
                    // A body with no entries is treated like a missing body. Checking isEmpty
                    // first keeps get(0) from throwing IndexOutOfBoundsException.
                    if (response.body() != null && !response.body().getIndexDateEntryList().isEmpty()) {
                        IndexDataSet indexDataSet = response.body();
                        // Only the first entry is kept; an empty list gets null, as no body does.
                        station.setIndexLatest(indexDataSet.getIndexDateEntryList().get(0));
                        indexLatestReceivedListener.onIndexLatestReceivedListener(station.getIndexLatest());
                    } else {
                        indexLatestReceivedListener.onIndexLatestReceivedListener(null);
                    }
                } else {
                    // On an HTTP error the station's stored latest entry is left as it was, and
                    // only the listener sees null.
                    LogUtil.e("getLatest NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                    indexLatestReceivedListener.onIndexLatestReceivedListener(null);
                }
            }


            @Override
            public void onFailure(Call<IndexDataSet> call, Throwable e) {
                LogUtil.e("getLatest " + e.getMessage() + " " + call.request().url() + " " + e.toString());
                e.printStackTrace();
                // A network or parsing failure also reaches the listener as null, so callers
                // cannot tell it apart from "no data".
                indexLatestReceivedListener.onIndexLatestReceivedListener(null);
            }
        });
    }

    /**
     * Fetches the latest index for every station in the region, looking back hoursBack hours. It
     * writes the results onto the Region object and its stations, then hands that same region to
     * the listener. Only a non-success HTTP code and the no-index case give the listener null.
     */
    public void getLatestIndexAllByRegionId(final Region region, Integer hoursBack, final Region.RegionIndexLatestReceivedListener regionIndexLatestReceivedListener) {
        if (!isHaveIndex()) {
            regionIndexLatestReceivedListener.onRegionIndexLatestReceivedListener(null);
            return;
        }

        Call<Region> call;
        // As in getLatest, every flavor branch here makes the same fast-service region call.
        if (isUseIndexFastService()) {
            switch (EnviApi.getFlavor()) {
                case "readymix":
                    call = ApiClient.getApi().getRegionIndexFastServiceLatest(region.getRegionId(), hoursBack);
                    break;
                case "appollution":
                    call = ApiClient.getApi().getRegionIndexFastServiceLatest(region.getRegionId(), hoursBack);
                    break;
                case "AireTLAXCALA":
                case "juarez":
                case "hidalgo":
                case "Hawaii":
                case "Kent":
                case "KuwaitAir":
                case "SouthAfrica":
                case "Wisconsin":
                case "WisconsinGoogle":
                case "Oregon":
                case "UKAir":
                case "Northlincs":
                case "MoroccoAir":
                case "finlandAir":
                case "JyvaskylaAir":
                case "lahti":
                case "VarkausAir":
                case "KoupioAir":
                case "ImatraAir":
                case "Haifa":
                case "NeotHovav":
                case "AirQualityWA":
                case "MauritiusAir":
                case "Thailand":
                case "BacNinh":
                default:
                    call = ApiClient.getApi().getRegionIndexFastServiceLatest(region.getRegionId(), hoursBack);
                    break;
            }
        } else {
            call = ApiClient.getApi().getRegionIndexLatest(region.getRegionId(), hoursBack);
        }

        call.enqueue(new Callback<Region>() {
            @Override
            public void onResponse(Call<Region> call, Response<Region> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        android.util.Log.d("pttt", "Index -> getLatestIndexAllByRegionId -> call = " + call.request().toString());
                        Region regionLatest = response.body();
                        // The response is a separate Region instance, so its data set and
                        // region-wide latest entry are copied onto the caller's region. References
                        // to the caller's region then stay valid.
                        region.setIndexDataSet(regionLatest.getIndexDataSet());
                        region.setIndexDateEntryRegionLatest(regionLatest.getIndexDateEntryRegionLatest());

                        // Each station is matched to entries by station id. If several entries
                        // share an id, the last one in list order wins, because later matches
                        // overwrite earlier ones. A station with no matching entry keeps whatever
                        // latest entry it already had. The work is stations times entries, for
                        // example 20 stations and 20 entries make 400 comparisons.
                        for (Station station : region.getStationsList()) {
                            for (IndexDateEntry indexDateEntry : region.getIndexDataSet().getIndexDateEntryList()) {
                                if (station.getStationId().equals(indexDateEntry.getStationId())) {
                                    station.setIndexLatest(indexDateEntry);
                                }
                            }
                        }
                        // not need
                        region.setIndexDataSet(null);
                    }
                    // This is also reached when the body is null, so the listener gets the region
                    // unchanged and not null.
                    regionIndexLatestReceivedListener.onRegionIndexLatestReceivedListener(region);
                } else {
                    LogUtil.e("getLatestIndexAllByRegionId NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                    // errorBody().string() reads the error content for the log and can throw
                    // IOException. The catch only logs that, so the listener below is still
                    // notified.
                    try {
                        LogUtil.e("getLatestIndexAllByRegionId NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    regionIndexLatestReceivedListener.onRegionIndexLatestReceivedListener(null);
                }
            }

            @Override
            public void onFailure(Call<Region> call, Throwable e) {
                LogUtil.e("getLatestIndexAllByRegionId " + e.getMessage() + " " + call.request().url() + " " + e.toString());
                e.printStackTrace();
                // A network failure hands the listener the region as it was passed in, unlike an
                // HTTP error, which gives null.
                regionIndexLatestReceivedListener.onRegionIndexLatestReceivedListener(region);
            }
        });
    }

    /**
     * Reactive form of the region fetch. The look-back window comes from
     * EnviApi.getHoursBackLatestData_IndexStation() instead of a parameter. Nothing is sent until
     * the returned Single is subscribed to, and the mapping then mutates the given region just as
     * the callback version does.
     */
    public Single<Region> getLatestIndexAllByRegionIdObservable(Region region) {
        if (!isHaveIndex()) {
            // A flavor without index data gets the region back as-is, wrapped in a Single that
            // emits at once.
            return Single.just(region);
        }

        Single<Region> singleRegion;
        if (isUseIndexFastService()) {
            switch (EnviApi.getFlavor()) {
                case "readymix":
                    singleRegion = ApiClient.getApi().getRegionIndexFastServiceLatestObservable(
                            region.getRegionId(), EnviApi.getHoursBackLatestData_IndexStation());
                    break;
                case "appollution":
                    singleRegion = ApiClient.getApi().getRegionIndexFastServiceLatestObservable(
                            region.getRegionId(), EnviApi.getHoursBackLatestData_IndexStation());
                    break;
                case "AireTLAXCALA":
                case "juarez":
                case "hidalgo":
                case "Hawaii":
                case "Kent":
                case "KuwaitAir":
                case "SouthAfrica":
                case "Wisconsin":
                case "WisconsinGoogle":
                case "Oregon":
                case "UKAir":
                case "Northlincs":
                case "MoroccoAir":
                case "finlandAir":
                case "JyvaskylaAir":
                case "lahti":
                case "VarkausAir":
                case "KoupioAir":
                case "ImatraAir":
                case "Haifa":
                case "NeotHovav":
                case "AirQualityWA":
                case "MauritiusAir":
                case "Thailand":
                case "BacNinh":
                default:
                    singleRegion = ApiClient.getApi().getRegionIndexFastServiceLatestObservable(
                            region.getRegionId(), EnviApi.getHoursBackLatestData_IndexStation());
                    break;
            }
        } else {
            singleRegion = ApiClient.getApi().getRegionIndexLatestObservable(
                    region.getRegionId(), EnviApi.getHoursBackLatestData_IndexStation());
        }

        // The map step runs each time the Single emits. It merges the server's region into the
        // caller's region and emits the caller's object, so subscribers get the same reference
        // they passed in.
        return singleRegion.map(new Func1<Region, Region>() {
            @Override
            public Region call(Region regionLatest) {

                if (regionLatest != null) {
                    region.setIndexDataSet(regionLatest.getIndexDataSet());
                    region.setIndexDateEntryRegionLatest(regionLatest.getIndexDateEntryRegionLatest());

                    for (Station station : region.getStationsList()) {
                        for (IndexDateEntry indexDateEntry : region.getIndexDataSet().getIndexDateEntryList()) {
                            if (station.getStationId().equals(indexDateEntry.getStationId())) {
                                station.setIndexLatest(indexDateEntry);
                            }
                        }
                    }
                    // not need
                    region.setIndexDataSet(null);
                }

                // The caller's region is returned even when the server's region was null, in which
                // case nothing on it changed.
                return region;
            }
        });

    }

    /**
     * Blocking form of the region fetch. call.execute() runs the request on the calling thread, so
     * this must not be called on the Android main thread, where network access throws
     * NetworkOnMainThreadException. It returns the updated region on an HTTP success, including an
     * empty body, and null on no-index flavors, HTTP errors and IOException.
     */
    public Region getLatestIndexAllByRegionId(Region region, Integer hoursBack) {

        if (!isHaveIndex()) {
            return null;
        }

        Call<Region> call;
        if (isUseIndexFastService()) {
            switch (EnviApi.getFlavor()) {
                case "readymix":
                    call = ApiClient.getApi().getRegionIndexFastServiceLatest(region.getRegionId(), hoursBack);
                    break;
                case "appollution":
                    call = ApiClient.getApi().getRegionIndexFastServiceLatest(region.getRegionId(), hoursBack);
                    break;
                case "AireTLAXCALA":
                case "juarez":
                case "hidalgo":
                case "Hawaii":
                case "Kent":
                case "KuwaitAir":
                case "SouthAfrica":
                case "Wisconsin":
                case "WisconsinGoogle":
                case "Oregon":
                case "UKAir":
                case "Northlincs":
                case "MoroccoAir":
                case "finlandAir":
                case "JyvaskylaAir":
                case "lahti":
                case "VarkausAir":
                case "KoupioAir":
                case "ImatraAir":
                case "Haifa":
                case "NeotHovav":
                case "AirQualityWA":
                case "MauritiusAir":
                case "Thailand":
                case "BacNinh":
                default:
                    call = ApiClient.getApi().getRegionIndexFastServiceLatest(region.getRegionId(), hoursBack);
                    break;
            }
        } else {
            call = ApiClient.getApi().getRegionIndexLatest(region.getRegionId(), hoursBack);
        }
        try {
            Response<Region> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    Region regionLatest = response.body();
                    region.setIndexDataSet(regionLatest.getIndexDataSet());
                    region.setIndexDateEntryRegionLatest(regionLatest.getIndexDateEntryRegionLatest());

                    for (Station station : region.getStationsList()) {
                        for (IndexDateEntry indexDateEntry : region.getIndexDataSet().getIndexDateEntryList()) {
                            if (station.getStationId().equals(indexDateEntry.getStationId())) {
                                station.setIndexLatest(indexDateEntry);
                            }
                        }
                    }
                    // not need
                    region.setIndexDataSet(null);
                }
                return region;
            } else {
                LogUtil.e("getLatestIndexAllByRegionId NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                // An HTTP error returns null here, while a success with a null body still returns
                // the region unchanged.
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of the daily index data set for this instance's station on the given day. It
     * stores the set on this.station and returns this.station. The returned station is the same on
     * success and on any error, so only the stored data set shows whether the fetch worked. It
     * returns null only when the flavor has no index data.
     */
    public Station getDaily(Station station, Date date) {
        android.util.Log.d("pttt", "getDaily");
        if (!isHaveIndex()) {
            return null;
        }

        // DateParts turns the Date into the string that the daily endpoints take as their date
        // argument.
        DateParts dateParts = new DateParts(date);

        Call<IndexDataSet> call;
        if (isUseIndexFastService()) {
            switch (EnviApi.getFlavor()) {
                case "readymix":
                    call = ApiClient.getApi().getIndexFastServiceDaily(this.station.getStationId(), dateParts.toString());
                    android.util.Log.d("pttt", "getDaily -> getIndexFastServiceDaily -> call = " + call.request());
                    break;
                case "appollution":
                    call = ApiClient.getApi().getIndexFastServiceDaily(this.station.getStationId(), dateParts.toString());
                    android.util.Log.d("pttt", "getDaily -> getIndexFastServiceDaily -> call = " + call.request());
                    break;
                case "AireTLAXCALA":
                case "juarez":
                case "hidalgo":
                case "Hawaii":
                case "Kent":
                case "KuwaitAir":
                case "SouthAfrica":
                case "Wisconsin":
                case "WisconsinGoogle":
                case "Oregon":
                case "UKAir":
                case "Northlincs":
                case "MoroccoAir":
                case "finlandAir":
                case "JyvaskylaAir":
                case "lahti":
                case "VarkausAir":
                case "KoupioAir":
                case "ImatraAir":
                case "Haifa":
                case "NeotHovav":
                case "AirQualityWA":
                case "MauritiusAir":
                case "Thailand":
                case "BacNinh":
                default:
                    call = ApiClient.getApi().getIndexFastServiceDaily(this.station.getStationId(), dateParts.toString());
                    android.util.Log.d("pttt", "getDaily -> getIndexFastServiceDaily -> call = " + call.request());
                    break;
            }
        } else {
            call = ApiClient.getApi().getIndexDaily(this.station.getStationId(), dateParts.toString());
            android.util.Log.d("pttt", "getDaily ->getIndexDaily ");
        }
        try {
            Response<IndexDataSet> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    IndexDataSet indexDataSet = response.body();
                    // The whole data set replaces any earlier one on the station; nothing is
                    // merged with data already held.
                    this.station.setIndexDataSet(indexDataSet);
                    android.util.Log.d("pttt", "getDaily ->getIndexDaily  call = " + call.request().url());
                }
            } else {
                // errorBody starts as null so the log line below still runs, printing "null", when
                // reading the error content fails.
                String errorBody = null;
                try {
                    errorBody = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.e("getDaily NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + errorBody);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached after an HTTP error or an IOException, with the station's earlier data set
        // left in place.
        return this.station;

    }

    /**
     * Callback form of the daily fetch for this instance's station. On success the data set is
     * stored on the station and the listener gets it. A null body, an HTTP error, a network
     * failure or a flavor without index data all give the listener null.
     */
    public void getDaily(Date date, final IndexDailyReceivedListener indexDailyReceivedListener) {
        if (!isHaveIndex()) {
            indexDailyReceivedListener.onIndexDailyReceivedListener(null);
            return;
        }

        DateParts dateParts = new DateParts(date);

        Call<IndexDataSet> call;
        if (isUseIndexFastService()) {
            switch (EnviApi.getFlavor()) {
                case "readymix":
                    call = ApiClient.getApi().getIndexFastServiceDaily(this.station.getStationId(), dateParts.toString());
                    break;
                case "appollution":
                    call = ApiClient.getApi().getIndexFastServiceDaily(this.station.getStationId(), dateParts.toString());
                    break;
                case "AireTLAXCALA":
                case "juarez":
                case "hidalgo":
                case "Hawaii":
                case "Kent":
                case "KuwaitAir":
                case "SouthAfrica":
                case "Wisconsin":
                case "WisconsinGoogle":
                case "Oregon":
                case "UKAir":
                case "Northlincs":
                case "MoroccoAir":
                case "finlandAir":
                case "JyvaskylaAir":
                case "lahti":
                case "VarkausAir":
                case "KoupioAir":
                case "ImatraAir":
                case "Haifa":
                case "NeotHovav":
                case "AirQualityWA":
                case "MauritiusAir":
                case "Thailand":
                case "BacNinh":
                default:
                    call = ApiClient.getApi().getIndexFastServiceDaily(this.station.getStationId(), dateParts.toString());
                    break;
            }
        } else {
            call = ApiClient.getApi().getIndexDaily(this.station.getStationId(), dateParts.toString());
        }

        call.enqueue(new Callback<IndexDataSet>() {
            @Override
            public void onResponse(Call<IndexDataSet> call, Response<IndexDataSet> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        IndexDataSet indexDataSet = response.body();
                        // The listener gets the data set read back from the station, the same
                        // object just stored, so later reads of the station match what the
                        // listener saw.
                        station.setIndexDataSet(indexDataSet);
                        indexDailyReceivedListener.onIndexDailyReceivedListener(station.getIndexDataSet());
                    } else {
                        indexDailyReceivedListener.onIndexDailyReceivedListener(null);
                    }
                } else {
                    String errorBody = null;
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e("getDaily NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + errorBody);
                    indexDailyReceivedListener.onIndexDailyReceivedListener(null);
                }
            }

            @Override
            public void onFailure(Call<IndexDataSet> call, Throwable e) {
                LogUtil.e("getDaily " + e.getMessage() + " " + call.request().url() + " " + e.toString());
                e.printStackTrace();
                indexDailyReceivedListener.onIndexDailyReceivedListener(null);
            }
        });
    }

    /**
     * Returns the colour of the smallest worst-index value among the stations' latest entries.
     * Stations with no latest entry, or with the value -9999, are skipped. If no station
     * qualifies, or the list is empty, the result is "white". For ties, the first station in list
     * order wins, because the comparison is a strict greater-than.
     */
    public static String getLowerIndexColor(List<Station> stationList) {
        String colorLowerIndex = "white";
        if (stationList.size() == 0) {
            return colorLowerIndex;
        }

        // With one station the answer is its own colour, or "white" if it has no usable entry; the
        // loops below are skipped.
        if (stationList.size() == 1) {
            if (stationList.get(0).getIndexLatest() == null ||
                    stationList.get(0).getIndexLatest().getWorstIndex().getIndexValue() == -9999) {
                return colorLowerIndex;
            }
            return stationList.get(0).getIndexLatest().getWorstIndex().getColor();
        }

        // Starting from Integer.MAX_VALUE means that, if no station qualifies, both loops leave
        // the colour at "white".
        Integer lowerValue = Integer.MAX_VALUE;
        // get the first index

        for (Station station : stationList
        ) {
            // The first usable station seeds both the value and the colour. This lets the second
            // loop compare against a real reading.
            if (station.getIndexLatest() != null && station.getIndexLatest().getWorstIndex().getIndexValue() != -9999) {
                lowerValue = station.getIndexLatest().getWorstIndex().getIndexValueInt();
                colorLowerIndex = station.getIndexLatest().getWorstIndex().getColor();
                break;
            }
        }
        // get the lower index
        for (Station station : stationList
        ) {
            if (station.getIndexLatest() != null && station.getIndexLatest().getWorstIndex().getIndexValue() != -9999) {
                // Only a strictly smaller value replaces the current one. For example, values 5,
                // -9999, 2, 2 are handled like this: the first loop seeds 5; the second skips
                // -9999, takes the first 2, and keeps it over the second 2. The result is the
                // third station's colour.
                if (lowerValue > station.getIndexLatest().getWorstIndex().getIndexValueInt()) {
                    lowerValue = station.getIndexLatest().getWorstIndex().getIndexValueInt();
                    colorLowerIndex = station.getIndexLatest().getWorstIndex().getColor();
                }
            }
        }

        return colorLowerIndex;
    }


    /**
     * Gets one latest entry, or null when there is none or the request failed.
     */
    public interface IndexLatestReceivedListener {
        void onIndexLatestReceivedListener(IndexDateEntry indexDateEntry);
    }

    /**
     * Gets the station list given to getLatestIndexAll, or null when there is no data or the
     * request failed.
     */
    public interface IndexLatestAllReceivedListener {
        void onIndexLatestAllReceivedListener(List<Station> stationList);
    }

    /**
     * Gets the daily data set stored on the station, or null when there is no data or the request
     * failed.
     */
    public interface IndexDailyReceivedListener {
        void onIndexDailyReceivedListener(IndexDataSet indexDataSet);
    }

    /**
     * Reads back the one field that writeToParcel writes. Station's class loader is needed to
     * rebuild the nested Parcelable, and this read must stay in step with the write.
     */
    protected Index(Parcel in) {
        station = in.readParcelable(Station.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild Index instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Index> CREATOR = new Creator<Index>() {
        @Override
        public Index createFromParcel(Parcel in) {
            return new Index(in);
        }

        @Override
        public Index[] newArray(int size) {
            return new Index[size];
        }
    };

    /**
     * Zero means no special objects, such as file descriptors, are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the station is written, with no flags, so any index data held on it travels only as far
     * as Station's own parcelling carries it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(station, 0);
    }
}
