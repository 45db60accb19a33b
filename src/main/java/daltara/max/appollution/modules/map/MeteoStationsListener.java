package daltara.max.appollution.modules.map;

import java.util.Date;

import daltara.max.apiadapter.models.Station;

/**
 * Asks the daily data of every station of a meteorology map; each answer draws its station
 * (DailyDataListener).
 */
class MeteoStationsListener {
    final MapBaseFragment fragment;

    MeteoStationsListener(MapBaseFragment fragment) {
        this.fragment = fragment;
    }

    void loadDailyData() {
        for (Station station : Station.getStationsFromRegions(fragment.regionListGlobal)) {
            station.data.getMonthly(new Date(), new DailyDataListener(this, station));
        }
    }
}
