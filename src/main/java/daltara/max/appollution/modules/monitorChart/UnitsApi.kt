/*
 * Retrofit interface with one suspending GET returning the units list in a Response.
 */
package daltara.max.appollution.modules.monitorChart

import daltara.max.apiadapter.models.Units
import retrofit2.Response
import retrofit2.http.GET

interface UnitsApi {
    @GET("v1/envista/data/units")
    suspend fun getUnits(): Response<List<Units>>
}
