package daltara.max.appollution.modules.smellHazard

/**
 * A city of the smell report's city list (GET v1/envista/smell/cities).
 */
data class CityList(val code: String?, val name: String?)
