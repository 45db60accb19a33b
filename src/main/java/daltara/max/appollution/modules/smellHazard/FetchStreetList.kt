/*
 * Fetches a city's street list through citySmell and writes the response into the caller's
 * reference holder.
 */
package daltara.max.appollution.modules.smellHazard

import kotlin.jvm.internal.Ref
import retrofit2.Response

internal suspend fun StepTwoFragment.fetchStreetList(cityId: String, response: Ref.ObjectRef<Response<List<StreetList>>?>) {
    response.element = citySmell.getStreetListObject(cityId)
}
