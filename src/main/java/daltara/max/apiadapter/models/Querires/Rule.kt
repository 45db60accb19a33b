/*
 * Describes one query rule as numeric connection, field and operator IDs plus a "Buffer" string,
 * each nullable when absent from the JSON.
 */
package daltara.max.apiadapter.models.Querires

import com.google.gson.annotations.SerializedName

data class Rule(
    @SerializedName("ConnectionID") val ConnectionID: Int? = null,
    @SerializedName("FieldID") val FieldID: Int? = null,
    @SerializedName("OperatorID") val OperatorID: Int? = null,
    @SerializedName("Buffer") val Buffer: String? = null
)
