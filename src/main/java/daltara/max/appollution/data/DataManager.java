package daltara.max.appollution.data;

import daltara.max.apiadapter.models.Station;

/**
 * Holds what the screens hand on and can't look up again: the virtual station (a station whose
 * id is ConstAppollution.InvalidValue), so a chart screen re-created later still finds it.
 */
public class DataManager {

    private static volatile DataManager instance;

    private Station virtualStation;

    private DataManager() {
    }

    public static DataManager getInstanceUsingDoubleLocking() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    public Station getVirtualStation() {
        return virtualStation;
    }

    public void setVirtualStation(Station virtualStation) {
        this.virtualStation = virtualStation;
    }
}
