/*
 * Asks valuesSmell for health-impact values in the given language, waiting no longer than
 * loginRequestTimeLimit. If the response was successful, a block posted to the UI thread adds each
 * value to healthImpactList and copies both the response and the list into smellHazard. It then
 * fills the given spinner. A timeout ends the wait without an error. Any other failure is rethrown
 * after that UI work is posted.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.Spinner
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

internal suspend fun StepTwoFragment.loadHealthImpacts(
    language: String,
    healthImpactSpinner: Spinner
) {
    var response: Response<List<ValuesList>>? = null
    var exception: Throwable?
    try {
        withTimeout(loginRequestTimeLimit) {
            response = valuesSmell.getHealthImpactListObject(language)
        }
        exception = null
    } catch (e: TimeoutCancellationException) {
        // A timeout is not an error; whatever response arrived is still shown.
        exception = null
    } catch (e: Throwable) {
        exception = e
    }
    if (exception != null) {
        val resolvedResponse = response
        if (resolvedResponse != null && resolvedResponse.isSuccessful) {
            requireActivity().runOnUiThread {
                // body() is forced non-null, so a successful response with no body throws inside
                // the UI-thread block.
                healthImpactResponse = response!!.body()
                for (element in healthImpactResponse!!) {
                    healthImpactList = append(healthImpactList, element.value!!)
                }
                // smellHazard gets both values before the spinner is filled. healthImpactList
                // keeps values from earlier calls because it is added to and never reset.
                smellHazard!!.healthImpactResponse = healthImpactResponse!!
                smellHazard!!.healthImpactList = healthImpactList
                fillHealthImpactSpinner(healthImpactSpinner)
            }
        }
        throw exception
    } else {
        val resolvedResponse = response
        if (resolvedResponse != null && resolvedResponse.isSuccessful) {
            requireActivity().runOnUiThread {
                healthImpactResponse = response!!.body()
                for (i in healthImpactResponse!!.indices) {
                    healthImpactList = append(healthImpactList, healthImpactResponse!![i].value!!)
                }
                smellHazard!!.healthImpactResponse = healthImpactResponse!!
                smellHazard!!.healthImpactList = healthImpactList
                fillHealthImpactSpinner(healthImpactSpinner)
            }
        }
    }
}
