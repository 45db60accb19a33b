package daltara.max.apiadapter.models.layers

import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys case-sensitively, so "url" and "Url" fill two separate fields.
 */
data class Properties(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("Url")
    val urlForecast: String? = null,
    @SerializedName("variable")
    val variable: String? = null,
    @SerializedName("Stations")
    val Stations: Array<String>? = null,
    @SerializedName("vcomp")
    val vcomp: String? = null,
    @SerializedName("ucomp")
    val ucomp:String?= null
) {
    // Equality and hashing only take url, variable and the stations into account.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Properties

        if (url != other.url) return false
        if (variable != other.variable) return false
        // contentEquals compares the arrays element by element, since != on arrays compares
        // references. No stations equals only no stations, either way round.
        if (Stations != null) {
            if (other.Stations == null) return false
            if (!Stations.contentEquals(other.Stations)) return false
        } else if (other.Stations != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (variable?.hashCode() ?: 0)
        // contentHashCode matches the element-wise equality used in equals.
        if (Stations != null) result = 31 * result + Stations.contentHashCode()
        return result
    }
}
