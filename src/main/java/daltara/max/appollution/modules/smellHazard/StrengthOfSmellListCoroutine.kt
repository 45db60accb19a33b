/*
 * Fetches the strength-of-smell list for one language through the fragment, bounded by the
 * fragment's loginRequestTimeLimit. A timeout is caught and ends the call quietly, while other
 * exceptions propagate after the finally block.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.Spinner
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

class StrengthOfSmellListCoroutine(
    private val fragment: StepTwoFragment,
    private val language: String,
    private val strengthOfSmellSpinner: Spinner) {

    suspend fun run() {

        var response: Response<*>? = null
        try {
            withTimeout(fragment.loginRequestTimeLimit) {
                response = fragment.fetchStrengthOfSmellList(language)
            }
        }
        catch (timeoutException: TimeoutCancellationException) {
            // A timeout is not an error here; whatever response arrived is handled below
        }
        finally {
            // The !! is needed because response is a var written inside a lambda, which Kotlin
            // cannot smart cast.
            if (response != null && response!!.isSuccessful) {
                fragment.requireActivity().runOnUiThread(Runnable {

                })
            }
        }
    }

}
