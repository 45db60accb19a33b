package daltara.max.appollution.utils;

/**
 * Constants shared by the app's screens.
 */
public class ConstAppollution {

    /**
     * The value that stands for "no value": no station, no index, no reading.
     */
    public static final Float InvalidValue = -9999f;

    /**
     * The reports of the reports grid, in the order of its tiles.
     */
    public enum Reports {
        reports_monitoring_data_1h, reports_aqi_avg_1h, reports_ozone_avg_8h, reports_pm25_avg_24h,
        reports_aqi_highest, reports_pm25_highest, reports_ozone_highest;

        /**
         * The report's id, which is also the position of its tile in the grid.
         */
        public int reportId() {
            return ordinal();
        }
    }
}
