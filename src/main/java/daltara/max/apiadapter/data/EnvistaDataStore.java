package daltara.max.apiadapter.data;

import daltara.max.apiadapter.models.Regions;

import rx.Observable;

/**
 * A source of the region list.
 */
public interface EnvistaDataStore {
    Observable<Regions> getRegions();
}
