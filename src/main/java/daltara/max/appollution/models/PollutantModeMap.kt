package daltara.max.appollution.models

/**
 * Pairs an optional pollutant id with a category label, both empty by default.
 */
class PollutantModeMap {

    var pollutantId: Int? = null
    var category: String = ""


}
