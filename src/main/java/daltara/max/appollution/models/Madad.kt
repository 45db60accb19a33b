package daltara.max.appollution.models

/**
 * One entry of a map mode menu: a pollutant id with its name and categories.
 */
class Madad(val madadId: Int, val madadName: String, vararg val madadTargets: String) {

    companion object {
        /**
         * The pollutant ids of the entries, in their order.
         */
        @JvmStatic
        fun getPollIdList(madads: List<Madad>): List<Int> {
            return madads.map { it.madadId }
        }
    }
}
