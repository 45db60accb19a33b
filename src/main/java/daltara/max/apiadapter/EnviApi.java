package daltara.max.apiadapter;

import daltara.max.apiadapter.security.AuthHeader;

/**
 * Global configuration of the Envista API: host, credentials, data source, flavour and the request settings
 * (oldStationRangeMinutes is not read by the data layer). init must run before any request.
 */
public class EnviApi {
    private static String hostName;
    private static AuthHeader authHeader;
    private static String dbSource;
    private static String flavor;
    private static int hoursBackLatestData_IndexStation;
    private static int defaultDataTimeBase;
    private static int unitConvertionIds;

    public static void init(String hostName, AuthHeader authHeader, String dbSource, String flavor,
                            int hoursBackLatestData_IndexStation, int defaultDataTimeBase,
                            int oldStationRangeMinutes, int unitConvertionIds) {
        EnviApi.hostName = hostName;
        EnviApi.authHeader = authHeader;
        EnviApi.dbSource = dbSource;
        EnviApi.flavor = flavor;
        EnviApi.hoursBackLatestData_IndexStation = hoursBackLatestData_IndexStation;
        EnviApi.defaultDataTimeBase = defaultDataTimeBase;
        EnviApi.unitConvertionIds = unitConvertionIds;
    }

    /**
     * Replaces the credentials; every later request carries them.
     */
    public static void setCredentials(AuthHeader authHeader) {
        EnviApi.authHeader = authHeader;
    }

    public static AuthHeader getAuthHeader() {
        return authHeader;
    }

    public static String getHostName() {
        return hostName;
    }

    public static String getDbSource() {
        return dbSource;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static Integer getHoursBackLatestData_IndexStation() {
        return hoursBackLatestData_IndexStation;
    }

    public static int getDefaultDataTimeBase() {
        return defaultDataTimeBase;
    }

    public static int getUnitConvertionIds() {
        return unitConvertionIds;
    }
}
