package daltara.max.apiadapter.models.bao

import daltara.max.apiadapter.models.FactorPollutantRangeValues

/**
 * One band of a pollutant's scale: values from min to max are shown in color.
 */
data class MonitorRange(
    var min: Float = 0f,
    var max: Float = 0f,
    var color: String = ""
) {
    companion object {
        fun buildIndexMonitorRange(factorPollutantRangeValues: FactorPollutantRangeValues): MonitorRange =
            MonitorRange(factorPollutantRangeValues.min, factorPollutantRangeValues.max, factorPollutantRangeValues.color)
    }
}
