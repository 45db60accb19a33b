/*
 * Carries "single", a nullable array whose individual Float entries may also be null.
 */
package daltara.max.apiadapter.models.AriaGraph

import com.google.gson.annotations.SerializedName

data class valuesGraph (

	@SerializedName("single") val single : Array<Float?>? = null
)
