/*
 * Holds one widget record read from JSON by Gson, where each @SerializedName string, not the
 * property name, fixes the JSON key, so renaming a property keeps the wire format but editing an
 * annotation changes it.
 */
package daltara.max.apiadapter.models

import com.google.gson.annotations.SerializedName
import daltara.max.apiadapter.models.layers.Properties
import java.io.Serializable

/**
 * Every property is nullable with a null default, so a key missing from the JSON leaves that
 * property null and readers must check for it; Java serialization also writes Params, so
 * Properties must be Serializable too.
 */
data class Widget (
        @SerializedName("time_key") val time_key: String? = null,
        @SerializedName("time_format") val time_format: String? = null,
        @SerializedName("minutes_before") val minutes_before: Int? = null,
        @SerializedName("minutes_after") val minutes_after: Int? = null,
        @SerializedName("time_base") val time_base: Int? = null,
        @SerializedName("ID") val ID: Int? = null,
        @SerializedName("Type") val Type: Int? = null,
        @SerializedName("Layers") val Layers: List<Int>? = null,
        @SerializedName("TimeIntervalMs") val TimeIntervalMs: Int? = null,
        @SerializedName("SavedWordArr") val SavedWordArr: List<String>? = null,
        @SerializedName("FilterType") val FilterType: Int? = null,
        @SerializedName("CallbackKey") val CallbackKey: String? = null,
        @SerializedName("CallbackType") val CallbackType: Int? = null,
        @SerializedName("Params") val Params: Properties? = null,
        @SerializedName("Monitors") val Monitors: List<Int>? = null,
        @SerializedName("Title") val Title: String? = null,
        @SerializedName("Name") val Name: String? = null,
        @SerializedName("ChartType") val ChartType: Int? = null,
        @SerializedName("time_format_received") val time_format_received: String? = null,
        @SerializedName("url_time_bound") val url_time_bound: String? = null
        ) : Serializable {
}
