package daltara.max.appollution.views

import daltara.max.apiadapter.models.IndexValue
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.apiadapter.models.bao.MonitorsRangesInfo
import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R

/**
 * Picks the colours, ranges and pictures that show a value of a pollutant.
 */
object Pickers {

    /**
     * The colour ranges of each pollutant, loaded at start.
     */
    var monitorsRangesInfo: MonitorsRangesInfo?
        get() = FactorsRangesCache.CACHE
        set(value) {
            FactorsRangesCache.CACHE = value
        }

    /**
     * The ranges of the pollutant last asked for by getColorHexByValAndPollId, which
     * getColorsArrayByPollId and getRangesArrayByPollId give.
     */
    private var lastMonitorRangeInfo: MonitorRangeInfo? = null

    object FactorsRangesCache {
        @JvmField
        var CACHE: MonitorsRangesInfo? = null
    }

    /**
     * The colour of the pollutant's range that holds the value: the first range whose max is not
     * below it, else the last range; the not-valid colour when the pollutant has no ranges.
     */
    @JvmStatic
    fun getColorHexByValAndPollId(value: Float, pollId: Int): String {
        lastMonitorRangeInfo = monitorsRangesInfo?.getMonitorRangeInfoByPolId(pollId)
        val ranges = lastMonitorRangeInfo?.monitorRangeList
        if (ranges.isNullOrEmpty()) {
            return ApplicationMy.getAppContext().getString(R.color.notValidMonitorColor)
        }
        return (ranges.firstOrNull { value <= it.max } ?: ranges.last()).color
    }

    /**
     * As getColorHexByValAndPollId, but the not-valid colour for a value that is not valid.
     */
    @JvmStatic
    fun getColorHexByValAndPollId(value: Float, valid: Boolean, pollId: Int): String {
        val color = getColorHexByValAndPollId(value, pollId)
        return if (valid) color else ApplicationMy.getAppContext().getString(R.color.notValidMonitorColor)
    }

    @JvmStatic
    fun getColorsArrayByPollId(): Array<String> = lastMonitorRangeInfo?.colorsArray ?: emptyArray()

    @JvmStatic
    fun getRangesArrayByPollId(): Array<Float> = lastMonitorRangeInfo?.rangesArray ?: emptyArray()

    /**
     * The words that describe the index's level, as the server gives them; "" without an index.
     */
    @JvmStatic
    fun getIndexDescriptionResource(indexValue: IndexValue?): String = indexValue?.description ?: ""

    /**
     * The face of an index value's band (0-50, 51-100, 101-150, 151-200, 201-300, 301 and above); the
     * question face without a value.
     */
    @JvmStatic
    fun smileByValue(indexValue: Float, isNewMap: Boolean): Int {
        val value = indexValue.toInt()
        return when {
            indexValue == -9999f -> if (isNewMap) R.drawable.ic_smile_question_b else R.drawable.ic_smile_question
            value < 0 -> R.drawable.ic_smile_question_b
            value <= 50 -> R.drawable.ic_good_aqi_face
            value <= 100 -> R.drawable.ic_moderate_aqi_face
            value <= 150 -> R.drawable.ic_unhealthyformoderategroups_aqi_face
            value <= 200 -> R.drawable.ic_unhealthy_aqi_face
            value <= 300 -> R.drawable.ic_very_unhealthy_aqi_face
            else -> R.drawable.ic_hazardous_aqi_face
        }
    }
}
