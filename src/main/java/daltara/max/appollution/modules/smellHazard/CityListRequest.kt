/*
 * Fetches the city list and stores the response in the shared reference that the update runnables
 * later read.
 */
package daltara.max.appollution.modules.smellHazard

import kotlin.jvm.internal.Ref
import retrofit2.Response

class CityListRequest(private val fragment: StepTwoFragment, private val response: Ref.ObjectRef<Response<*>?>) {
    suspend fun load(){
        response.element = fragment.citySmell.getCityListObject()
    }
}
