/*
 * Holds an optional array of strings read from "data".
 */
package daltara.max.apiadapter.models

import com.google.gson.annotations.SerializedName

data class TimesWidget(
    @SerializedName("data")
    val data: Array<String>? = null
)
