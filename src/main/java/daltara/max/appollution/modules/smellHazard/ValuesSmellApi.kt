/*
 * Retrofit endpoints for step two's three spinner lists, strength, character and health impact,
 * each asked for in one language.
 */
package daltara.max.appollution.modules.smellHazard

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The choices of the smell report's spinners, in the given language.
 */
interface ValuesSmellApi {
    /**
     * StepTwoFragment passes Locale.getDefault().language, such as "en".
     */
    @GET("v1/envista/smell/strength")
    suspend fun getStrengthOfSmellListObject(@Query("language") language: String): Response<List<ValuesList>?>

    @GET("v1/envista/smell/character")
    suspend fun getCharacterOfSmellLstObject(@Query("language") language: String): Response<List<ValuesList>>

    @GET("v1/envista/smell/healthImpact")
    suspend fun getHealthImpactListObject(@Query("language") language: String): Response<List<ValuesList>>
}
