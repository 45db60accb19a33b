package daltara.max.appollution.views

import daltara.max.apiadapter.models.bao.MonitorsRangesInfo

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

    object FactorsRangesCache {
        @JvmField
        var CACHE: MonitorsRangesInfo? = null
    }
}
