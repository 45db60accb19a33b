/*
 * Holds one graph series from JSON: a "values" object and a "times" array of strings, either of
 * which may be null.
 */
package daltara.max.apiadapter.models.AriaGraph

import com.google.gson.annotations.SerializedName

data class ISRAELLcS_20211104000000 (

    @SerializedName("values") val values: valuesGraph? = null,
    @SerializedName("times") val times : Array<String>? = null
    )
