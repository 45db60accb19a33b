/*
 * Fetches the character-of-smell values for the given language under the fragment's time limit. On
 * a successful response it copies them into the fragment and its smellHazard on the UI thread,
 * then refills the spinner passed in.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.Spinner
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

class CharacterOfSmellRequest(private val fragment: StepTwoFragment, private val language: String, private val spinner: Spinner) {
    suspend fun load(){
        var response:Response<*>? = null
        try{
            withTimeout(fragment.loginRequestTimeLimit){
                response = fragment.valuesSmell.getCharacterOfSmellLstObject(language)
            }
        } catch (e:TimeoutCancellationException){
            // On timeout the spinner is still filled below if a response already arrived
        } finally {
            // The finally block runs both after normal completion and after a timeout, and a null
            // or unsuccessful response leaves every field and the spinner unchanged.
            if (response?.isSuccessful == true) {
                fragment.requireActivity().runOnUiThread {
                    fragment.charctherOfSmellResponse = response!!.body() as List<ValuesList>?
                    for(element in fragment.charctherOfSmellResponse!!){
                        // Each value is passed to append together with the current list, so the
                        // result builds on whatever charctherOfSmellList already held.
                        fragment.charctherOfSmellList = fragment.append(fragment.charctherOfSmellList, element.value!!)
                    }
                    fragment.smellHazard!!.charctherOfSmellResponse = fragment.charctherOfSmellResponse!!
                    fragment.smellHazard!!.charctherOfSmellList = fragment.charctherOfSmellList
                    fragment.fillCharacterOfSmellSpinner(spinner)
                }
            }
        }
    }
}
