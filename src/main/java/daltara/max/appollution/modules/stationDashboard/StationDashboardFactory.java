/*
 * Picks the dashboard fragment for a station from the name of its network. The public method
 * chooses a floods, meteo or index dashboard, and for unknown names a config flag picks between
 * two layouts. A private, deprecated overload builds from a station id only.
 */
package daltara.max.appollution.modules.stationDashboard;

import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.models.PollutantModeDrawMap;

public class StationDashboardFactory {
    protected DashboardType dashboardType;

    /**
     * toString returns the display name given to each constant.
     */
    public enum DashboardType {
        Index("Index"),
        Meteo("Meteo"),
        Floods("Floods");

        private String dashboardName;

        DashboardType(String dashboardName) {
            this.dashboardName = dashboardName;
        }

        @Override
        public String toString(){
            return dashboardName;
        }
    }

    /**
     * Private, so fragments come only from the static getStationDashboard methods.
     */
    private StationDashboardFactory(DashboardType dashboardType) {
        this.dashboardType = dashboardType;
    }

    /**
     * @param networkName name of the network the station belongs to
     * @return StationDashboardBaseFragment based on dashboard type to present
     */
    public static StationDashboardBaseFragment getStationDashboard(String networkName,
                                                                   Station station,
                                                                   PollutantModeDrawMap pollutantModeDrawMap) {
        StationDashboardBaseFragment stationDashboardBaseFragment = null;
        // Although default is written first, Java still matches the named cases first, and default
        // handles only other names. A null networkName throws NullPointerException.
        switch (networkName) {

            default:
                // The config flag chooses between the vertical-scroll dashboard and the classic
                // index fragment.
                boolean isVerticalScroll = AppConfig.Companion.isUseNewDashboard();
                if (isVerticalScroll) {
                    stationDashboardBaseFragment = StationDashboardScrollVerticalFragment.newInstance(station, pollutantModeDrawMap);
                } else {
                    stationDashboardBaseFragment = FragmentAboutTahana.newInstance(station, pollutantModeDrawMap);
                }
                break;

            case "israelForecast":
            case "IsraelFloods":
            case "Bangkok":
                stationDashboardBaseFragment = StationDashboardFloodsFragment.newInstance(station, pollutantModeDrawMap);
                break;

            case "HoChiMinh":
            case "IsraelMeteo":
                stationDashboardBaseFragment = FragmentAboutTahanaMeteo.newInstance(station, pollutantModeDrawMap);
                break;
        }

        return stationDashboardBaseFragment;
    }

    /**
     * @param networkName name of the network the station belongs to
     * @param stId station id
     * @return StationDashboardBaseFragment based on dashboard type to present
     */
    @Deprecated
    private static StationDashboardBaseFragment getStationDashboard(String networkName, int stId) {
        StationDashboardBaseFragment stationDashboardBaseFragment = null;
        // Has no default branch, so any network not listed, HoChiMinh included, yields null.
        switch (networkName) {

            case "israelForecast":
            case "IsraelFloods":
            case "Bangkok":
                stationDashboardBaseFragment = StationDashboardFloodsFragment.newInstance(stId);
                break;

            case "IsraelMeteo":
                stationDashboardBaseFragment = FragmentAboutTahanaMeteo.newInstance(stId);
                break;

        }

        return stationDashboardBaseFragment;
    }

}
