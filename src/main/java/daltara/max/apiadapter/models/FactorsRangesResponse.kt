package daltara.max.apiadapter.models

/**
 * The colour ranges of every pollutant (GET v1/envista/factors/ranges). The item with polId 321
 * holds the index ranges.
 */
data class FactorsRangesResponse(
    var factorRangePollutantItemList: List<FactorRangePollutantItem?>? = null
)

/**
 * The ranges of one pollutant at one time base (minutes).
 */
data class FactorRangePollutantItem(
    var polId: Int? = null,
    var name: String? = null,
    var timebase: Int? = null,
    var factorPollutantRangeValues: List<FactorPollutantRangeValues?>? = null
)

/**
 * One band of a pollutant's scale: values from min to max get color ("#RRGGBB").
 */
data class FactorPollutantRangeValues(
    var min: Float = 0f,
    var max: Float = 0f,
    var color: String = ""
)
