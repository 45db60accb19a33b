/*
 * Reads the city response left in the shared reference, adds each city name to the fragment's list
 * and attaches that list to tvCity as suggestions.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.ArrayAdapter
import kotlin.jvm.internal.Ref
import retrofit2.Response

class CityListUpdateOne(private val fragment: StepTwoFragment, private val response: Ref.ObjectRef<Response<*>?>): Runnable {
    override fun run(){
        // The request must have stored a response first, or this dereference throws.
        fragment.citySmellResponse = response.element!!.body() as List<CityList>?
        for(element in fragment.citySmellResponse!!){
            fragment.cityList = fragment.append(fragment.cityList, element.name!!)
        }
        val arrayAdapter = ArrayAdapter(fragment.context!!, android.R.layout.select_dialog_singlechoice, fragment.cityList)
        // A threshold of 1 shows suggestions after one typed character.
        fragment.tvCity!!.threshold = 1
        fragment.tvCity!!.setAdapter(arrayAdapter)
    }
}
