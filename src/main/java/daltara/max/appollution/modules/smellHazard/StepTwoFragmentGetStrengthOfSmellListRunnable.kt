/*
 * Copies a filled strength-of-smell response into the fragment's value list, hands the response
 * and the list to smellHazard, then fills the spinner from the list.
 */
package daltara.max.appollution.modules.smellHazard

import android.widget.Spinner
import kotlin.jvm.internal.Ref
import retrofit2.Response

internal class StepTwoFragmentGetStrengthOfSmellListRunnable(
    private val fragment: StepTwoFragment,
    private val response: Ref.ObjectRef<Response<List<ValuesList>?>?>,
    private val spinner: Spinner
) : Runnable {
    override fun run() {
        // The response holder must already be set when this runs; a null element throws here.
        val r = response.element!!
        fragment.strengthOfSmellResponse = r.body()

        for (entry in fragment.strengthOfSmellResponse!!) {
            with(fragment) { strengthOfSmellList = strengthOfSmellList.append(entry.value!!) }
        }

        fragment.smellHazard!!.setStrengthOfSmellResponse(fragment.strengthOfSmellResponse!!)
        fragment.smellHazard!!.setStrengthOfSmellList(fragment.strengthOfSmellList)

        fragment.fillStrengthOfSmellSpinner(spinner)
    }
}
