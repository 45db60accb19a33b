/*
 * Declares the Retrofit endpoints of the Envista API, which ApiClient turns into a working service
 * against its base URL. Methods returning Call run through enqueue or execute; those returning
 * Observable or Single go through the RxJava adapter that ApiClient registers. Several resources
 * have both a plain and an RxJava form, or both an "index/fast" path and one without. Station and
 * region data come back as Station or Region objects whose monitors carry the values.
 */
package daltara.max.apiadapter.network;

import java.util.List;

import daltara.max.apiadapter.models.Advisory;
import daltara.max.apiadapter.models.BoundaryGeoJson;
import daltara.max.apiadapter.models.FactorsRangesResponse;
import daltara.max.apiadapter.models.IndexDataSet;
import daltara.max.apiadapter.models.MessageAlert;
import daltara.max.apiadapter.models.Querires.Queries;
import daltara.max.apiadapter.models.Region;
import daltara.max.apiadapter.models.Regions;
import daltara.max.apiadapter.models.Station;
import daltara.max.apiadapter.models.TimeServer;
import daltara.max.apiadapter.models.layers.Layer;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.Single;

/**
 * The Envista REST API. Dates in queries are DateParts strings ("yyyy-MM-dd'T'HH:mm:ssZ"), except
 * the advisory date.
 */
public interface EnviApiService {

    @GET("v1/envista/time")
    Call<TimeServer> getTimeServer();

    // Regions and stations

    @GET("v1/envista/regions")
    Observable<Regions> getRegionsObservable(@Query("withStations") boolean withStations,
                                             @Query("unitConversion") int unitConvertionIds);

    /**
     * Same request as getRegionsObservable, as a Call; Regions.getRegions uses it with
     * withStations true.
     */
    @GET("v1/envista/regions")
    Call<Regions> getRegions(@Query("withStations") boolean withStations,
                             @Query("unitConversion") int unitConvertionIds);

    /**
     * Station.getStation uses this; the id fills the {id} path segment.
     */
    @GET("v1/envista/stations/{id}")
    Call<Station> getStation(@Path("id") Integer stationId);

    // Index

    @GET("v1/envista/index/latest")
    Call<IndexDataSet> getIndexLatestAll();

    @GET("v1/envista/index/fast/stations/{id}/latest")
    Call<IndexDataSet> getIndexFastServiceLatest(@Path("id") Integer stationId);

    @GET("v1/envista/stations/{id}/index/latest")
    Call<IndexDataSet> getIndexLatest(@Path("id") Integer stationId);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null hoursBack sends no
     * hoursBack at all.
     */
    @GET("v1/envista/index/fast/regions/{id}/latest")
    Call<Region> getRegionIndexFastServiceLatest(@Path("id") Integer regionId, @Query("hoursBack") Integer hoursBack);

    @GET("v1/envista/regions/{id}/index/latest")
    Call<Region> getRegionIndexLatest(@Path("id") Integer regionId, @Query("hoursBack") Integer hoursBack);

    /**
     * A Single emits the one parsed Region or an error, matching the single response of the
     * request.
     */
    @GET("v1/envista/index/fast/regions/{id}/latest")
    Single<Region> getRegionIndexFastServiceLatestObservable(@Path("id") Integer regionId, @Query("hoursBack") Integer hoursBack);

    @GET("v1/envista/regions/{id}/index/latest")
    Single<Region> getRegionIndexLatestObservable(@Path("id") Integer regionId, @Query("hoursBack") Integer hoursBack);

    /**
     * dateTo, a DateParts string, is sent as the to parameter; a null value leaves the parameter
     * out.
     */
    @GET("v1/envista/index/fast/stations/{id}/daily")
    Call<IndexDataSet> getIndexFastServiceDaily(@Path("id") Integer stationId, @Query("to") String dateTo);

    @GET("v1/envista/stations/{id}/index/daily")
    Call<IndexDataSet> getIndexDaily(@Path("id") Integer stationId, @Query("to") String dateTo);

    @GET("v1/envista/index/fast/stations/{id}/daily")
    Observable<IndexDataSet> getIndexFastServiceDailyObservable(@Path("id") Integer stationId, @Query("to") String dateTo);

    // Data: the answers are a Region or a Station whose monitors carry the values

    @GET("v1/envista/regions/{id}/data/latest")
    Call<Region> getRegionDataLatest(@Path("id") Integer regionId);

    @GET("v1/envista/regions/{id}/data/latest")
    Single<Region> getRegionDataLatestObservable(@Path("id") Integer regionId);

    @GET("v1/envista/stations/{id}/data/latest")
    Call<Station> getStationDataLatest(@Path("id") Integer stationId);

    /**
     * stationId and channelId are path segments, so neither may be null; from, to and timebase are
     * query parameters and are left out when null.
     */
    @GET("v1/envista/stations/{id}/data/{channelId}/daily")
    Call<Station> getStationDataDailyByChannelId(@Path("id") Integer stationId, @Path("channelId") Integer channelId,
                                                 @Query("from") String from, @Query("to") String to,
                                                 @Query("timebase") Integer timebase);

    /**
     * Same parameters as the daily form, against the average path.
     */
    @GET("v1/envista/stations/{id}/data/{channelId}/average")
    Call<Station> getStationDataAverageByChannelId(@Path("id") Integer stationId, @Path("channelId") Integer channelId,
                                                   @Query("from") String from, @Query("to") String to,
                                                   @Query("timebase") Integer timebase);

    /**
     * Takes no channel id, so the answer covers every channel of the station, unlike the two
     * channel forms above.
     */
    @GET("v1/envista/stations/{id}/data/monthly")
    Call<Station> getStationDataMonthly(@Path("id") Integer stationId, @Query("from") String from, @Query("to") String to);

    @GET("v1/envista/factors/ranges")
    Call<FactorsRangesResponse> getFactorsRanges();

    /**
     * active is a Boolean, so passing null drops the filter from the request.
     */
    @GET("v1/envista/messages/alerts")
    Call<List<MessageAlert>> getMessagesAlerts(@Query("active") Boolean active);

    /**
     * The stations with the values of one report of the reports grid (ConstAppollution.Reports):
     * each monitor of the pollutant (0: every monitor) carries them as its latest value.
     */
    @GET("v1/envista/reports/{reportId}")
    Call<List<Station>> getReport(@Path("reportId") int reportId, @Query("pollutantId") int pollutantId);

    // Advisories

    @GET("v1/advisory")
    Call<Advisory> getAdvisory(@Query("regionId") String regionId);

    @GET("v1/advisory/active")
    Call<Advisory> getAdvisoryActiveByDate(@Query("date") String date);

    /**
     * Same path as getAdvisory, with no regionId sent.
     */
    @GET("v1/advisory")
    Call<Advisory> getAdvisoryWithoutIndex();

    // Map layers

    @GET("v1/layers")
    Call<List<Layer>> getLayersWithOutSiteName();

    /**
     * With siteName null this sends the same request as getLayersWithOutSiteName.
     */
    @GET("v1/layers")
    Call<List<Layer>> getLayers(@Query("site") String siteName);

    /**
     * The queries and the GeoJSON of one layer are separate requests, each selected by the layer
     * id in the path.
     */
    @GET("v1/layers/{id}/queries")
    Call<List<Queries>> getBoundaryQueries(@Path("id") Integer layerId);

    @GET("v1/layers/{id}/geojson")
    Call<BoundaryGeoJson> getBoundaryGeoJson(@Path("id") Integer layerId);
}
