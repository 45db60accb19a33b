package daltara.max.appollution.modules.forecast

import daltara.max.apiadapter.models.forecast.ForecastGeneralResponse
import retrofit2.Response
import retrofit2.http.GET

/**
 * The forecast service of the Envista server.
 */
interface ForecastApi {

    @GET("v1/envista/forecast/latest")
    suspend fun getLatestPublishForecast(): Response<ForecastGeneralResponse>
}
