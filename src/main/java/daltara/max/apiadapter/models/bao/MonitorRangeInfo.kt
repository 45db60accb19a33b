package daltara.max.apiadapter.models.bao

import daltara.max.apiadapter.models.FactorRangePollutantItem
import daltara.max.apiadapter.models.FactorsRangesResponse

/**
 * The colour bands of one pollutant at one time base (minutes; 0 = the station's own), lowest
 * band first.
 */
data class MonitorRangeInfo(
    var timebase: Int = 0,
    var polId: Int = 0,
    var name: String = "",
    var monitorRangeList: ArrayList<MonitorRange> = arrayListOf()
) {
    constructor(factorRangePollutantItem: FactorRangePollutantItem?) : this(
        timebase = factorRangePollutantItem?.timebase ?: 0,
        polId = factorRangePollutantItem?.polId ?: 0,
        name = factorRangePollutantItem?.name ?: "",
        monitorRangeList = toMonitorRangeList(factorRangePollutantItem)
    )

    /** The colour of each band. */
    val colorsArray: Array<String>
        get() = monitorRangeList.map { it.color }.toTypedArray()

    /** The band limits: the first band's min, then every band's max (one more than the colours). */
    val rangesArray: Array<Float>
        get() = (monitorRangeList.take(1).map { it.min } + monitorRangeList.map { it.max }).toTypedArray()

    fun getMonitorRangeByValue(value: Float): MonitorRange? =
        monitorRangeList.firstOrNull { value >= it.min && value <= it.max }

    companion object {
        /** The key of the default entry in PollutantInfo.pollutantRangeInfos. */
        const val defaultMonitorRangeInfo_Key = 0

        /**
         * The index scale: the ranges of the item with polId 321, or else of the first item that
         * has ranges.
         */
        fun buildIndexMonitorRangeInfo(factorsRangesResponse: FactorsRangesResponse): MonitorRangeInfo {
            val items = factorsRangesResponse.factorRangePollutantItemList.orEmpty()
            val item = items.firstOrNull { it?.polId == 321 }
                ?: items.firstOrNull { it?.factorPollutantRangeValues != null }
            return MonitorRangeInfo(0, polId = 321, name = "Index", monitorRangeList = toMonitorRangeList(item))
        }

        private fun toMonitorRangeList(factorRangePollutantItem: FactorRangePollutantItem?): ArrayList<MonitorRange> =
            factorRangePollutantItem?.factorPollutantRangeValues.orEmpty().filterNotNull()
                .mapTo(ArrayList()) { MonitorRange.buildIndexMonitorRange(it) }
    }
}
