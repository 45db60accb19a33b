/*
 * Holds one map layer as read from JSON with Gson, where each @SerializedName gives the JSON key
 * for its property, and every property except Platform defaults to null.
 */
package daltara.max.apiadapter.models.layers

import com.google.gson.annotations.SerializedName
import daltara.max.apiadapter.models.layers.Legend.legend

/**
 * The generated equals and hashCode compare Platform, an Array, by reference, so two layers whose
 * Platform arrays hold the same values are not equal.
 */
data class Layer (
    @SerializedName("id"               ) val id               : Int?               = null,
    @SerializedName("Name"             ) val Name             : String?            = null,
    @SerializedName("LayerTypeId"      ) val LayerTypeId      : Int?               = null,
    @SerializedName("SourceTypeId"     ) val SourceTypeId     : Int?               = null,
    @SerializedName("FormatTypeId"     ) val FormatTypeId     : Int?               = null,
    @SerializedName("ViewTypeId"       ) val ViewTypeId       : Int?               = null,
    @SerializedName("Visible"          ) val Visible          : Boolean?           = null,
    @SerializedName("Order"            ) val Order            : Int?               = null,
    @SerializedName("EditType"         ) val EditType         : Int?               = null,
    @SerializedName("LayerConnection"  ) val LayerConnection  : Int?               = null,
    @SerializedName("Site"             ) val Site             : String?            = null,
    @SerializedName("Permission"       ) val Permission       : Permission?        = null,
    @SerializedName("Properties"       ) val Properties       : Properties?        = null,
    @SerializedName("legend"           ) val legend           : legend?            = null,
    @SerializedName("UnitID"           ) val UnitID           : Int?               = null,
    @SerializedName("Platform"         ) val Platform         : Array<Int?>
)
