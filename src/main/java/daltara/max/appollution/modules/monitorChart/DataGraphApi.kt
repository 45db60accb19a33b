package daltara.max.appollution.modules.monitorChart

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The forecast series of a variable at a point, on the host of the widget's CallbackKey.
 */
interface DataGraphApi {
    @GET("graph")
    suspend fun getDataGraph(@Query("lat") lat: Double, @Query("lon") lon: Double, @Query("variable") variable: String): Response<JsonObject>
}
