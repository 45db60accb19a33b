/*
 * Runs on the shared city response, gathering every city name into the fragment's list and binding
 * it to tvCity's single-choice suggestions.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.ArrayAdapter
import kotlin.jvm.internal.Ref
import retrofit2.Response

class CityListUpdateTwo(private val fragment: StepTwoFragment, private val response: Ref.ObjectRef<Response<*>?>): Runnable {
    override fun run(){
        // A null element, body or name throws here.
        fragment.citySmellResponse = response.element!!.body() as List<CityList>?
        for(element in fragment.citySmellResponse!!){
            fragment.cityList = fragment.append(fragment.cityList, element.name!!)
        }
        val arrayAdapter = ArrayAdapter(fragment.context!!, android.R.layout.select_dialog_singlechoice, fragment.cityList)
        // Suggestions appear once a single character is typed.
        fragment.tvCity!!.threshold = 1
        fragment.tvCity!!.setAdapter(arrayAdapter)
    }
}
