package daltara.max.appollution.utils

/**
 * A closed range of floats between two bounds given in either order.
 */
class Range private constructor(private val first: Float, private val second: Float) {

    /**
     * The distance between the bounds.
     */
    val rangeAbs: Float
        get() = Math.abs(second - first)

    fun contains(value: Float): Boolean {
        return value >= Math.min(first, second) && value <= Math.max(first, second)
    }

    companion object {
        @JvmStatic
        fun create(first: Float, second: Float): Range {
            return Range(first, second)
        }
    }
}
