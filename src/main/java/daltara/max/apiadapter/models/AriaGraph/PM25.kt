/*
 * Wraps the "PM25" key, whose dataGraph leads on to the ISRAELLcS_20211104000000 series.
 */
package daltara.max.apiadapter.models.AriaGraph

import com.google.gson.annotations.SerializedName

data class PM25 (

    @SerializedName("PM25") val PM25 : dataGraph? = null
)
