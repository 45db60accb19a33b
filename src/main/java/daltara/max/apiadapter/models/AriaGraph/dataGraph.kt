/*
 * Maps the key "ISRAELLcS_20211104000000" to the series object holding times and values.
 */
package daltara.max.apiadapter.models.AriaGraph

import com.google.gson.annotations.SerializedName

data class dataGraph (

    @SerializedName("ISRAELLcS_20211104000000") val ISRAELLcS_20211104000000 : ISRAELLcS_20211104000000? = null
)
