package daltara.max.apiadapter.models

import com.google.gson.annotations.SerializedName
import daltara.max.apiadapter.network.ApiClient
import daltara.max.apiadapter.utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

/**
 * Gson reads "datetime" or its alternate names into a Date, and "systemdatetime" into the string
 * that callers receive.
 */
data class TimeServer(@SerializedName(alternate = ["apiVersion", ""], value = "datetime") val timeServer: Date? = null, @SerializedName("systemdatetime") val timeServerString: String? = null){

	
	
	
	interface TimeServerReceivedListener {
		
		fun onTimeServerReceivedListener(timeServerString: String?)
	}
	
	object DOWNLOAD {
		
		fun getTimeServer(timeServerReceivedListener: TimeServerReceivedListener) {
			// The call runs asynchronously, and each callback path notifies the listener once:
			// with the string on success, or with null otherwise.
			ApiClient.getApi().getTimeServer().enqueue(object : Callback<TimeServer> {
				override fun onResponse(call: Call<TimeServer>, response: Response<TimeServer>) {
					
					if (response.isSuccessful) {
						//The network call was a success and we got a response
						val timeServer = response.body()
						// A null body also reaches the listener as null, so callers cannot tell it
						// apart from a failed request.
						timeServerReceivedListener.onTimeServerReceivedListener(timeServer?.timeServerString)
						
					} else {
						//the response wasn't successful, no data
						LogUtil.e(
							"getTimeServer NotSuccessful ${call.request()?.url()} ${response.code()}-${response.message()} ${response.errorBody()}"
						)
						// The listener is notified before the error body is parsed, which is done
						// only for logging.
						timeServerReceivedListener.onTimeServerReceivedListener(null)
						LogUtil.d("error message " + APIError.parseError(response).message)
					}
				}
				
				// Reached when no HTTP response is produced, for example a network error or a
				// failed conversion.
				override fun onFailure(call: Call<TimeServer>, t: Throwable) {
					//the network call was a failure
					LogUtil.e(
						"getTimeServer ${t.toString()}${t.cause} ${call.request()?.url()} ${t.toString()}"
					)
					t.printStackTrace()
					timeServerReceivedListener.onTimeServerReceivedListener(null)
				}
			})
		}
	}
}
