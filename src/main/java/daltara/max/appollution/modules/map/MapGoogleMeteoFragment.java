package daltara.max.appollution.modules.map;

import daltara.max.apiadapter.models.Station;

/**
 * The meteorology map of other flavours: each station is drawn when its daily data arrives. The
 * Oregon map is MapGoogleFragment.
 */
public class MapGoogleMeteoFragment extends MapGoogleFragment {

    public static MapGoogleMeteoFragment newInstance() {
        return new MapGoogleMeteoFragment();
    }

    @Override
    void loadStations() {
        progressBar.setMax(Station.getStationsFromRegions(regionListGlobal).size());
        new MeteoStationsListener(this).loadDailyData();
    }
}
