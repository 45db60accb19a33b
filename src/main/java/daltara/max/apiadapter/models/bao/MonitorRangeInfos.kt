/*
 * Stores MonitorRangeInfo entries in a map keyed by timebase, and the list constructor adds them
 * in list order through addMonitorRangeInfo.
 */
package daltara.max.apiadapter.models.bao

data class MonitorRangeInfos (
    var monitorRangeInfos: HashMap<Int, MonitorRangeInfo> = hashMapOf()
){

    constructor(monitorRangeInfosList: List<MonitorRangeInfo>) : this() {
        for (monitorRangeInfo in monitorRangeInfosList){
            this.addMonitorRangeInfo(monitorRangeInfo)
        }
    }

    fun getMonitorRangeInfoByTimeBase(timeBase: Int): MonitorRangeInfo? {
        return this.monitorRangeInfos.get(timeBase)
    }

    fun addMonitorRangeInfo(monitorRangeInfo: MonitorRangeInfo): Boolean {
        // A repeated timebase replaces the earlier entry, and the method returns true in every
        // case.
        this.monitorRangeInfos.put(monitorRangeInfo.timebase, monitorRangeInfo)
        return true
    }
}
