package daltara.max.apiadapter.data;

import android.content.Context;

import daltara.max.apiadapter.data.local.LocalFileEnvistaDataStore;
import daltara.max.apiadapter.data.remote.RemoteEnvistaDataStore;
import daltara.max.apiadapter.models.Region;
import daltara.max.apiadapter.models.Regions;
import daltara.max.apiadapter.utils.LogUtil;

import rx.Observable;

/**
 * Entry point of the data layer: holds the application Context (init must run at start-up) and
 * loads the regions from the server, or from the copy saved by the last successful load when the
 * server cannot be reached.
 */
public class EnvistaDataManager {
    private static EnvistaDataManager instance;

    private final Context context;
    private final LocalFileEnvistaDataStore localFileEnvistaDataStore;
    private final RemoteEnvistaDataStore remoteEnvistaDataStore;
    private Regions loadedRegions = new Regions();

    private EnvistaDataManager(Context context) {
        this.context = context;
        localFileEnvistaDataStore = new LocalFileEnvistaDataStore();
        remoteEnvistaDataStore = new RemoteEnvistaDataStore(localFileEnvistaDataStore);
    }

    public static synchronized void init(Context context) {
        instance = new EnvistaDataManager(context.getApplicationContext());
    }

    public static EnvistaDataManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The regions from the server (saved to regions.json), or the saved ones when the request
     * fails. Emits nothing when both fail. The request runs on the subscribing thread.
     */
    public Observable<Regions> getRegions() {
        return remoteEnvistaDataStore.getRegions().onErrorResumeNext(e -> {
            LogUtil.e("server regions failed, using the saved ones: " + e);
            return localFileEnvistaDataStore.getRegions();
        });
    }

    /**
     * The regions that getRegionsWithLatestDataAndIndex loaded last (none before).
     */
    public Regions getLoadedRegions() {
        return loadedRegions;
    }

    /**
     * getRegions, then the latest data and the latest index of every region, one region after the
     * other; emits the regions once all are done, and keeps them as the loaded regions. A region
     * whose requests fail keeps what it had. The requests run on the subscribing thread.
     */
    public Observable<Regions> getRegionsWithLatestDataAndIndex() {
        return getRegions().flatMap(regions -> Observable.from(regions.getRegions())
                .concatMap(region -> Observable.concat(
                        remoteEnvistaDataStore.getRegionLatestData(region),
                        remoteEnvistaDataStore.getRegionLatestIndex(region))
                        .onErrorResumeNext(e -> {
                            LogUtil.e("latest of region " + region.getRegionId() + " failed: " + e);
                            return Observable.<Region>empty();
                        }))
                .ignoreElements()
                .cast(Regions.class)
                .concatWith(Observable.just(regions)))
                .doOnNext(regions -> loadedRegions = regions);
    }
}
