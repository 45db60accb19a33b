package daltara.max.apiadapter.models;

/**
 * One running-average reading (the elements of DataSetRunningAvg).
 */
public class MonitorRunningAvgValue extends MonitorValue {

    public MonitorRunningAvgValue(java.util.Date date, float value, boolean valid) {
        super(date, value, valid);
    }
}
