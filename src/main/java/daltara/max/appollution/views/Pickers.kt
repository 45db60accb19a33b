package daltara.max.appollution.views

import daltara.max.apiadapter.models.IndexValue
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.apiadapter.models.bao.MonitorsRangesInfo
import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R
import daltara.max.appollution.views.MyViews.SmileGradientDrawable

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
     * The face of an index value's band, as the map's markers show it.
     */
    @JvmStatic
    fun smileByValue(indexValue: Float, isNewMap: Boolean): Int = SmileGradientDrawable.smileFaceByValue(indexValue, isNewMap)
}
