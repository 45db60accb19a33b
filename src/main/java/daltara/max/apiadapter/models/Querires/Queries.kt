/*
 * Binds a query's "QID", "LayerID" and nested Style object; with Gson, a key absent from the JSON
 * leaves that property null.
 */
package daltara.max.apiadapter.models.Querires

import com.google.gson.annotations.SerializedName

data class Queries(
    @SerializedName("QID") val QID: Int? = null,
    @SerializedName("LayerID") val LayerID: Int? = null,
    @SerializedName("Style") val Style: Style? = null
)
