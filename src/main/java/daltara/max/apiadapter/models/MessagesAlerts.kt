/*
 * Fetches the message alerts asynchronously through ApiClient and hands the list, or null, to a
 * listener.
 */
package daltara.max.apiadapter.models

import daltara.max.apiadapter.network.ApiClient
import daltara.max.apiadapter.utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The message alerts of the network.
 */
class MessagesAlerts {

    interface MessagesAlertsReceivedListener {

        /**
         * Receives null on an HTTP error or a network failure.
         */
        fun onMessagesAlertsReceivedListener(messagesAlertsList: List<MessageAlert>?)
    }

    /**
     * A holder object, so Java callers reach the call as
     * MessagesAlerts.DOWNLOAD.INSTANCE.getMessagesAlerts.
     */
    object DOWNLOAD {

        fun getMessagesAlerts(active: Boolean, messagesAlertsReceivedListener: MessagesAlertsReceivedListener) {
            ApiClient.getApi().getMessagesAlerts(active).enqueue(object : Callback<List<MessageAlert>> {
                override fun onResponse(call: Call<List<MessageAlert>>, response: Response<List<MessageAlert>>) {
                    // An unsuccessful response is only logged; Retrofit leaves its body null, so
                    // the listener gets null below.
                    if (!response.isSuccessful) {
                        LogUtil.e("getMessagesAlerts NotSuccessful ${call.request().url()} ${response.code()}-${response.message()}")
                    }
                    messagesAlertsReceivedListener.onMessagesAlertsReceivedListener(response.body())
                }

                // Reached when no usable response arrived, e.g. the network failed or the body
                // could not be converted.
                override fun onFailure(call: Call<List<MessageAlert>>, t: Throwable) {
                    LogUtil.e("getMessagesAlerts ${call.request().url()} $t")
                    messagesAlertsReceivedListener.onMessagesAlertsReceivedListener(null)
                }
            })
        }
    }
}
