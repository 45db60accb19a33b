/*
 * Asks citySmell for the city list, waiting no longer than loginRequestTimeLimit. If a successful
 * response arrived, a block posted to the UI thread adds each city name to cityList and makes the
 * names the choices of tvCity. A timeout ends the wait without an error. Any other failure is
 * rethrown after that UI work is posted. Names are added to whatever cityList already holds.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.ArrayAdapter
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

internal suspend fun StepTwoFragment.loadCityList() {
    var response: Response<List<CityList>>? = null
    var exception: Throwable?
    try {
        withTimeout(loginRequestTimeLimit) {
            response = citySmell.getCityListObject()
        }
        exception = null
    } catch (e: TimeoutCancellationException) {
        // A timeout is not an error; whatever response arrived is still shown.
        exception = null
    } catch (e: Throwable) {
        exception = e
    }
    // The UI update is posted before the rethrow, so a successful response is shown even though
    // the caller gets the exception.
    if (exception != null) {
        val resolvedResponse = response
        if (resolvedResponse != null && resolvedResponse.isSuccessful) {
            requireActivity().runOnUiThread {
                citySmellResponse = response!!.body()
                for (i in citySmellResponse!!.indices) cityList =
                    append(cityList, citySmellResponse!![i].name!!)
                val adapter = ArrayAdapter(
                    context!!,
                    android.R.layout.select_dialog_singlechoice,
                    cityList
                )
                // A threshold of 1 starts offering matches after the first typed character.
                tvCity!!.threshold = 1
                tvCity!!.setAdapter(adapter)
            }
        }
        throw exception
    } else {
        val resolvedResponse = response
        if (resolvedResponse != null && resolvedResponse.isSuccessful) {
            requireActivity().runOnUiThread {
                citySmellResponse = response!!.body()
                for (i in citySmellResponse!!.indices) cityList =
                    append(cityList, citySmellResponse!![i].name!!)
                val adapter = ArrayAdapter(
                    context!!,
                    android.R.layout.select_dialog_singlechoice,
                    cityList
                )
                tvCity!!.threshold = 1
                tvCity!!.setAdapter(adapter)
            }
        }
    }
}
