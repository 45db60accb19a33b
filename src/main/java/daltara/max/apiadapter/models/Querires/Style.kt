/*
 * Display settings for a query: a "Visible" flag and "Color", "Border" and "Buffer" kept as raw
 * strings, each null when the key is absent.
 */
package daltara.max.apiadapter.models.Querires

import com.google.gson.annotations.SerializedName

data class Style(
    @SerializedName("Visible") val Visible: Boolean? = null,
    @SerializedName("Color") val Color: String? = null,
    @SerializedName("Border") val Border: String? = null,
    @SerializedName("Buffer") val Buffer: String? = null
)
