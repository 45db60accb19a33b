package daltara.max.appollution.modules.smellHazard

import java.io.Serializable

/**
 * One choice of the strength, character or health-impact lists; SmellHazard keeps these lists, so it
 * travels in a Bundle.
 */
data class ValuesList(val id: Int?, val value: String?) : Serializable
