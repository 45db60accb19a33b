package daltara.max.appollution.modules.smellHazard

import android.widget.ArrayAdapter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

/**
 * Fetches the streets of cityID and shows their names as address suggestions in tvAddress.
 */
internal suspend fun StepTwoFragment.getStreetList(cityID: String) {
   // A holder rather than a local return value, so a response that was set before the timeout can
   // still be read in finally.
   val response = Ref.ObjectRef<Response<List<StreetList>>?>()
   response.element = null

   try {
       // Other exceptions still propagate, but only after finally has run.
       withTimeout(loginRequestTimeLimit) {
           fetchStreetList(cityID, response)
       }
   } catch (e: TimeoutCancellationException) {
       // a timeout is not an error, whatever arrived is still shown
   } finally {
       // fill the address suggestions in ui thread
       if (response.element != null) {
           val r = response.element
           // A failed response leaves the current suggestions unchanged.
           if (r!!.isSuccessful) {
               // The adapter and view are touched here, so this runs on the UI thread.
               requireActivity().runOnUiThread(Runnable {
                   // assign the response to our street list
                   streetSmellResponse = r.body()

                   // make empty array with no capacity and fill it with the response data
                   streetList = arrayOf()
                   // A null body or street name throws here.
                   for (entry in streetSmellResponse!!) {
                       streetList = streetList.append(entry.name!!)
                   }

                   // uploading the API data to the Layout
                   val adapter: ArrayAdapter<Any?> = ArrayAdapter<Any?>(
                       context!!,
                       android.R.layout.select_dialog_singlechoice,
                       streetList
                   )
                   tvAddress!!.threshold = 1 //Will start auto_suggestion from the 1st character
                   tvAddress!!.setAdapter(
                       adapter
                   ) // Setting auto_suggestion TextView adapter
               })
           }
       }
   }
}
