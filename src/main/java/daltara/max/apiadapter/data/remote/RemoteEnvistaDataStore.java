/*
 * Fetches region data from the remote API through RxJava and keeps a local copy. getRegions
 * requests the regions, tags them with this class name and adjusts monitor units and visibility
 * for two app flavors. It then saves the result through LocalFileEnvistaDataStore so the file
 * store can serve it later. The other methods emit regions or stations after starting per-region
 * latest-data or index loads, or after attaching a station's daily index. The save runs inside
 * doOnNext, so it happens only when a subscriber actually receives the regions.
 */
package daltara.max.apiadapter.data.remote;

import daltara.max.apiadapter.EnviApi;
import daltara.max.apiadapter.data.EnvistaDataStore;
import daltara.max.apiadapter.data.local.LocalFileEnvistaDataStore;
import daltara.max.apiadapter.models.DateParts;
import daltara.max.apiadapter.models.IndexDataSet;
import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Region;
import daltara.max.apiadapter.models.Regions;
import daltara.max.apiadapter.models.Station;
import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.LogUtil;
import daltara.max.apiadapter.utils.MultitaskingUtils;

import java.util.Date;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class RemoteEnvistaDataStore implements EnvistaDataStore {

    public static final String TAG = "RemoteEnvistaDataStore";
    /**
     * Local store that receives each region list fetched by getRegions.
     */
    @Inject
    LocalFileEnvistaDataStore mLocalFileEnvistaDataStore;

    public RemoteEnvistaDataStore(){
        LogUtil.d("constr localFileEnvistaDataStore:"+  mLocalFileEnvistaDataStore);
        // The field has no initializer and field injection can only happen after construction, so
        // it is null here and a new local store is always created. A later injection would replace
        // it.
        if(mLocalFileEnvistaDataStore==null){
            mLocalFileEnvistaDataStore= new LocalFileEnvistaDataStore();
        }
    }


    public RemoteEnvistaDataStore(LocalFileEnvistaDataStore localFileEnvistaDataStore){
        LogUtil.e("constr localFileEnvistaDataStore:"+  localFileEnvistaDataStore);
        this.mLocalFileEnvistaDataStore= localFileEnvistaDataStore;

    }

    @Override
    public Observable<Regions> getRegions() {
        LogUtil.e("Try Load from " + TAG);
        // The true flag and the unit conversion ids go to the API call unchanged. Each emitted
        // Regions is changed in place before downstream subscribers see it.
        return ApiClient.getApi().getRegionsObservable(true,EnviApi.getUnitConvertionIds()).doOnNext(new Action1<Regions>() {
            @Override
            public void call(Regions regions) {
                regions.source = RemoteEnvistaDataStore.this.getClass().getSimpleName();
                LogUtil.e(regions.source + " received");
                // For these flavors pollutant 3 is shown in mg/m3 and pollutant 8 is hidden
                switch (EnviApi.getFlavor()){
                    case "appollution":
                        for (Region region: regions.getRegions())
                            for (Station station : region.getStationsList())
                                for (Monitor monitor : station.getMonitors())
                                    switch (monitor.getPollutantId()){

                                        case 3:
                                            monitor.setUnits("mg/m3");

                                            break;
                                        case 8:
                                            monitor.setActive(false);
                                            break;
                                    }

                        break;
                    // Same loops as the branch above. Any flavor other than these two skips both
                    // branches and leaves monitors as the API sent them. The loops expect non-null
                    // region, station and monitor lists.
                    case "SvivaNow":
                        for (Region region: regions.getRegions())
                            for (Station station : region.getStationsList())
                                for (Monitor monitor : station.getMonitors())
                                    switch (monitor.getPollutantId()){

                                        case 3:
                                            monitor.setUnits("mg/m3");

                                            break;
                                        case 8:
                                            monitor.setActive(false);
                                            break;
                                    }

                        break;
                }


                // Runs after the flavor changes, so the stored file holds the adjusted units and
                // inactive flags. A failed save is only logged, and the regions still pass
                // downstream.
                LogUtil.e("regionsToFile isSaved: "+ mLocalFileEnvistaDataStore.saveRegionsToFile(regions));
            }
        });

    }

    /**
     * Calls each region's latest-data loader, then emits the same region instances one by one,
     * right after those calls return. A null region list gives an empty Observable.
     */
    public Observable<Region> getRegionLatestData(Regions regions){
        if(regions.getRegions()!=null){
            for (Region region : regions.getRegions()) {
                region.data.getLatestDataAllByRegionId(region);
            }
        }
        return regions.getRegions() != null ? Observable.from(regions.getRegions()) : Observable.<Region>empty();
    }


    /**
     * Wraps the region's latest-data request as an Observable of the region so it can be used in
     * Rx chains.
     */
    public Observable<Region> getRegionLatestData(Region region){

        return region.data.getLatestDataAllByRegionIdObservable(region).toObservable();
    }

    public Observable<Region> getRegionLatestIndex(Region region){

        return region.index.getLatestIndexAllByRegionIdObservable(region).toObservable();
    }

    private Observable<Regions> getRegionsLatestData(Regions regions) {
        LogUtil.e("Try Load from " + TAG);
        for (Region region : regions.getRegions()) {
            region.data.getLatestDataAllByRegionId(region);
        }
        return Observable.just(regions);
    }

    /**
     * Passes the configured hours-back window to each region's index loader, then emits the
     * regions one by one.
     */
    private Observable<Region> getRegionLatestIndex(Regions regions) {

        if(regions.getRegions()!=null){
            for (Region region : regions.getRegions()) {
                region.index.getLatestIndexAllByRegionId(region, EnviApi.getHoursBackLatestData_IndexStation());
            }
        }
        return Observable.from(regions.getRegions());

    }

    /**
     * Requests the station's daily index for the day given by the DateParts string form. The index
     * is stored on the passed station, and that same instance is emitted, so the caller's object
     * is changed.
     */
    public Observable<Station> getStationDailyIndex(final Station station, Date date){
        LogUtil.e(MultitaskingUtils.printIsMainThread());

        DateParts dateTo = new DateParts(date);
        return ApiClient.getApi().getIndexFastServiceDailyObservable(station.getStationId(), dateTo.toString()).flatMap(new Func1<IndexDataSet, Observable<? extends Station>>() {
            @Override
            public Observable<? extends Station> call(IndexDataSet indexDataSet) {

                station.setIndexDataSet(indexDataSet);
                return  Observable.just(station);
            }
        });

    }

    /**
     * Callback version of getRegions. It delegates to the static Regions.getRegions and forwards
     * the result unchanged, without flavor changes or a file save.
     */
    public void getRegions(Regions.RegionsReceivedListener regionsReceivedListener) {
        Regions.getRegions(new Regions.RegionsReceivedListener() {
            @Override
            public void onRegionsReceivedListener(Regions regions) {
                regionsReceivedListener.onRegionsReceivedListener(regions);
            }
        });

    }

}
