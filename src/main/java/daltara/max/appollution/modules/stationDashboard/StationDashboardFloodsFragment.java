package daltara.max.appollution.modules.stationDashboard;

import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.models.PollutantModeDrawMap;

/**
 * The dashboard of a flood network's station: its header and the grid of its monitors.
 */
public class StationDashboardFloodsFragment extends FragmentAboutTahana {

    public static StationDashboardFloodsFragment newInstance(Station station, PollutantModeDrawMap pollutantModeDrawMap) {
        return (StationDashboardFloodsFragment) newInstance(new StationDashboardFloodsFragment(), station.getStationId(), station.getRegionId(), pollutantModeDrawMap);
    }

    public static StationDashboardFloodsFragment newInstance(int stId) {
        return (StationDashboardFloodsFragment) newInstance(new StationDashboardFloodsFragment(), stId, null, null);
    }
}
