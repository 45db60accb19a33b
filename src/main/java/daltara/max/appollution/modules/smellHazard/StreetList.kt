package daltara.max.appollution.modules.smellHazard

/**
 * A street of a city (GET v1/envista/smell/cities/{cityId}/streets).
 */
data class StreetList(val code: String?, val name: String?)
