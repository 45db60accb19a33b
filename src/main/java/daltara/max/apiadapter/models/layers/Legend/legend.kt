/*
 * Holds one legend as Gson maps it from JSON: an image, tags, info, a numeric legend type and an
 * Ascending flag, each optional.
 */
package daltara.max.apiadapter.models.layers.Legend

import com.google.gson.annotations.SerializedName

data class legend(
    @SerializedName("Image")
    val Image: Image? = null,
    @SerializedName("tags")
    val tags: List<tags>? = null,
    @SerializedName("info")
    val info: info? = null,
    @SerializedName("LegendType")
    val LegendType: Int? = null,
    @SerializedName("Ascending")
    val Ascending: Boolean? = null
)
