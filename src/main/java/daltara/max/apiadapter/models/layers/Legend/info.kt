package daltara.max.apiadapter.models.layers.Legend

import com.google.gson.annotations.SerializedName

/**
 * The info box of a layer legend: a title and an HTML body.
 */
data class info(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("body")
    val body: String? = null
)
