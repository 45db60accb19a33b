package daltara.max.apiadapter.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of index entries: one per station (latest) or one per time step (daily).
 */
public class IndexDataSet {
    private List<IndexDateEntry> indexDateEntryList = new ArrayList<>();

    public List<IndexDateEntry> getIndexDateEntryList() {
        return indexDateEntryList;
    }

    /**
     * The index of one pollutant over the series, as chart points; entries without that pollutant
     * are skipped.
     */
    public List<MonitorValue> convertIndexToListMonitorValues(int pollutantId) {
        List<MonitorValue> monitorValues = new ArrayList<>();
        for (IndexDateEntry indexDateEntry : indexDateEntryList) {
            IndexValue indexValue = indexDateEntry.getIndexByPollutantId(pollutantId);
            if (indexValue != null) {
                monitorValues.add(new MonitorValue(indexDateEntry.getDate(), indexValue.getIndexValue(),
                        indexValue.getIndexValue() != -9999));
            }
        }
        return monitorValues;
    }
}
