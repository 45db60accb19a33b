/*
 * Fetches the units list within a time limit, then hands whatever reply arrived to a handler. On
 * success the handler stores the list on the fragment and posts a UI-thread runnable that shows
 * the monitor name, adding the unit description when one matches the monitor's unit ID.
 */
package daltara.max.appollution.modules.monitorChart

import daltara.max.apiadapter.models.Units
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

suspend fun MonitorChartsFragment.loadUnitsWithTimeout() {
    var response: Response<List<Units>>? = null
    try {
        withTimeout(loginRequestTimeLimit) {
            response =
                RetrofitApiClient.client!!.create(UnitsApi::class.java)?.getUnits()
        }
    } catch (e: TimeoutCancellationException) {
        // ignore
    } finally {
        // Runs even on timeout or any other thrown error; the response is then null and the
        // handler does nothing.
        handleUnitsResponse(response)
    }
}

private fun MonitorChartsFragment.handleUnitsResponse(response: Response<List<Units>>?) {
    // False for a null response or an error status, so the fragment's state is left untouched in
    // those cases.
    if (response?.isSuccessful == true) {
        unitsList = response.body()
        val description = getDescriptionUnits(unitsList!!, monitorGlobal!!.unitID)
        if (description != null) {
            activity!!.runOnUiThread(MonitorNameWithUnitRunnable(this, description))
        } else {
            activity!!.runOnUiThread(MonitorNameRunnable(this))
        }
    }
}
