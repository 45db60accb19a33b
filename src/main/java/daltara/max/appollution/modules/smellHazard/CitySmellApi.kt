/*
 * Retrofit endpoints for the smell report's places: all cities, and the streets of one city.
 */
package daltara.max.appollution.modules.smellHazard

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The places a smell can be reported at.
 */
interface CitySmellApi {
    @GET("v1/envista/smell/cities")
    suspend fun getCityListObject(): Response<List<CityList>>

    /**
     * cityId is a city's code.
     */
    @GET("v1/envista/smell/cities/{cityId}/streets")
    suspend fun getStreetListObject(@Path("cityId") cityId: String): Response<List<StreetList>>
}
