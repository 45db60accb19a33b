/*
 * Chooses which map fragment to create from a station-type name. The name first picks a map type,
 * and then the type and name together pick the fragment class. Only "Wisconsin" maps to Arcgis.
 * Every other name, listed or not, falls to Google, where four names get MapGoogleMeteoFragment
 * and the rest get MapGoogleFragment.
 */
package daltara.max.appollution.modules.map;

import java.util.HashMap;

/**
 * The private constructor means no instance or outside subclass can be made, so callers use the
 * static getMap.
 */
abstract public class MapFactory {
    private MapType mapType;

    private MapFactory(MapType mapType) {
        this.mapType = mapType;
    }


    /**
     * For example, "Bangkok" is not in getMapType's list, so it defaults to Google and then
     * matches the meteo case, giving MapGoogleMeteoFragment. A null name throws
     * NullPointerException in the string switch.
     */
    protected static MapBaseFragment getMap(String stationType){
        MapType mapType = getMapType(stationType);
        return getMap(mapType, stationType);
    }

    private static MapBaseFragment getMap(MapType mapType, String stationType) {
        MapBaseFragment map = null;
        switch(mapType) {
            case Arcgis:
                map = MapArcgisFragment.newInstance();
                break;
            case Google:
                switch (stationType) {
                    case "IsraelFloods":
                    case "IsraelMeteo":
                    case "israelForecast":
                    case "Bangkok":
                        map = MapGoogleMeteoFragment.newInstance();
                        break;
                    default:
                        map = MapGoogleFragment.newInstance();
                        break;
                }
                break;
            default:
                map = MapGoogleFragment.newInstance();
        }
        return map;
    }

    public static HashMap getHash() {

        HashMap<String, String> factories = new HashMap<>();
        factories.put("Ford", "com.generic.factory.Ford");
        factories.put("Chevy", "com.generic.factory.Chevy");

        return factories;
    }
    private static MapType getMapType(String mapName) {
        // Google is preset, so names that match no case need no default branch.
        MapType mapType = MapType.Google;
        switch (mapName) {
            case "UKAir":
            case "SvivaNow":
            case "Philippines":
            case "Haifa":
            case "appollution":
            case "Brabant":
            case "IsraelFloods":
            case "IsraelMeteo":
            case "WisconsinGoogle":
                mapType = MapType.Google;
                break;
            case "Wisconsin":
                mapType = MapType.Arcgis;
                break;
        }
        return mapType;
    }

    public enum MapType {
        Google("Google"), Arcgis("Arcgis");
        private String mapName;

        MapType(String mapName) {
            this.mapName = mapName;
        }

        @Override
        public String toString() {
            // Returns the display name given to the constant, such as "Arcgis".
            return this.mapName;
        }
    }


}
