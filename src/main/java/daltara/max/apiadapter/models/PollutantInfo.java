package daltara.max.apiadapter.models;

import daltara.max.apiadapter.models.bao.MonitorRangeInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * What the app knows about one pollutant: its colour ranges per time base (keyed by time base,
 * MonitorRangeInfo.defaultMonitorRangeInfo_Key for the default, in the order they are given) and its
 * texts per language.
 */
public class PollutantInfo {
    private Integer pollutantId;
    private String name;
    private LinkedHashMap<Integer, MonitorRangeInfo> pollutantRangeInfos = new LinkedHashMap<>();
    private HashMap<String, PollutantLocalInfo> pollutantLocalInfos = new HashMap<>();

    public PollutantInfo() {
    }

    public Integer getPollutantId() {
        return pollutantId;
    }

    public String getName() {
        return name;
    }

    public HashMap<Integer, MonitorRangeInfo> getPollutantRangeInfos() {
        return pollutantRangeInfos;
    }

    public HashMap<String, PollutantLocalInfo> getPollutantLocalInfos() {
        return pollutantLocalInfos;
    }

    public PollutantLocalInfo getPollutantLocalInfoByLocale(String language) {
        return pollutantLocalInfos.get(language);
    }

    /**
     * A PollutantInfo for the monitor's pollutant and name, with the given ranges and texts (none
     * when null).
     */
    public static PollutantInfo buildPollutantInfo(Monitor monitor, HashMap<Integer, MonitorRangeInfo> pollutantRangeInfos,
                                                   HashMap<String, PollutantLocalInfo> pollutantLocalInfos) {
        PollutantInfo pollutantInfo = new PollutantInfo();
        pollutantInfo.pollutantId = monitor.getPollutantId();
        pollutantInfo.name = monitor.getName();
        if (pollutantRangeInfos != null) {
            pollutantInfo.pollutantRangeInfos.putAll(pollutantRangeInfos);
        }
        if (pollutantLocalInfos != null) {
            pollutantInfo.pollutantLocalInfos.putAll(pollutantLocalInfos);
        }
        return pollutantInfo;
    }
}
