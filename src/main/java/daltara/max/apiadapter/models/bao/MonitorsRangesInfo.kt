/*
 * Builds a lookup of MonitorRangeInfo entries keyed by pollutant id from a FactorsRangesResponse.
 * The secondary constructor turns each pollutant item into one entry, then adds an extra entry
 * under key 321 built by MonitorRangeInfo.buildIndexMonitorRangeInfo from the whole response.
 * Callers read entries back by pollutant id. A null response or a null item list leaves the map
 * empty, without the 321 entry.
 */
package daltara.max.apiadapter.models.bao

import daltara.max.apiadapter.models.FactorsRangesResponse

data class MonitorsRangesInfo (
    var monitorRangeInfoList : HashMap<Int, MonitorRangeInfo> = hashMapOf()
){
    constructor(factorsRangesResponse: FactorsRangesResponse?) : this(){
        if(factorsRangesResponse == null || factorsRangesResponse.factorRangePollutantItemList == null) return

        for (factorRangePollutantItem in factorsRangesResponse.factorRangePollutantItemList!!) {
            // The !! throws NullPointerException when an item or its polId is null, and a repeated
            // polId keeps only the last item's entry.
            this.monitorRangeInfoList.put(factorRangePollutantItem?.polId!!, MonitorRangeInfo(factorRangePollutantItem))
        }

        // Add Index
        this.monitorRangeInfoList.put(321, MonitorRangeInfo.buildIndexMonitorRangeInfo(factorsRangesResponse))
    }

    companion object{
        private fun buildIndexMonitorRangeInfoOLD(factorsRangesResponse: FactorsRangesResponse): MonitorRangeInfo {
            val monitorRangeList = arrayListOf<MonitorRange>()
            // Only the first item that has range values is used
            for(factorRangePollutantItem in factorsRangesResponse.factorRangePollutantItemList!!){
                if(factorRangePollutantItem?.factorPollutantRangeValues != null){
                    for (factorPollutantRangeValues in factorRangePollutantItem?.factorPollutantRangeValues!!){
                        monitorRangeList.add(MonitorRange.buildIndexMonitorRange(factorPollutantRangeValues!!))
                    }
                    break
                }
            }

            // Add Item
            return MonitorRangeInfo(0, polId = 321, name = "Index", monitorRangeList = monitorRangeList)
        }
    }



    private fun buildMonitorsInfos(factorsRangesResponse: FactorsRangesResponse?): MonitorsRangesInfo? {
        if(factorsRangesResponse == null || factorsRangesResponse.factorRangePollutantItemList == null ) return this

        for (factorRangePollutantItem in factorsRangesResponse.factorRangePollutantItemList!!) {
            this.monitorRangeInfoList.put(factorRangePollutantItem?.polId!!, MonitorRangeInfo(factorRangePollutantItem))
        }
        return this
    }

    /**
     * Returns null when no entry exists for polId, including 321 when the response or its item
     * list was null.
     */
    fun getMonitorRangeInfoByPolId(polId: Int): MonitorRangeInfo? {
        return this.monitorRangeInfoList.get(polId)
    }

}
