/*
 * Outermost step of the graph JSON: "data" → PM25 → dataGraph → series.
 */
package daltara.max.apiadapter.models.AriaGraph

import com.google.gson.annotations.SerializedName

data class ValuesDataGraph (

    @SerializedName("data") val data : PM25? = null
)
