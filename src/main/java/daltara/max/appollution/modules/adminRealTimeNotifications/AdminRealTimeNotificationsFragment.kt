/*
 * Lists the server's message alerts in a RecyclerView. onCreateView sets up the list and starts
 * the download with this fragment as the listener, and the listener puts the received list into a
 * MessagesAlertsRecyclerViewAdapter. showFragment replaces the content frame with a new instance.
 */
package daltara.max.appollution.modules.adminRealTimeNotifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import daltara.max.apiadapter.models.MessageAlert
import daltara.max.apiadapter.models.MessagesAlerts
import daltara.max.appollution.R
import daltara.max.appollution.modules.alerts_forecasts.MessagesAlertsRecyclerViewAdapter

/**
 * The admin's screen after login: the message alerts the server holds.
 */
class AdminRealTimeNotificationsFragment : Fragment(), MessagesAlerts.MessagesAlertsReceivedListener {

    private var rvNotifications: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_admin_real_time_notifications, container, false)
        rvNotifications = view.findViewById(R.id.rvNotifications)
        rvNotifications?.layoutManager = LinearLayoutManager(activity)
        // The answer comes back through onMessagesAlertsReceivedListener below.
        MessagesAlerts.DOWNLOAD.getMessagesAlerts(true, this)
        return view
    }

    override fun onMessagesAlertsReceivedListener(messagesAlertsList: List<MessageAlert>?) {
        // runOnUiThread lets the callback arrive on any thread. If the fragment has no activity by
        // then, the list is dropped. A null list is passed to the adapter as it is.
        activity?.runOnUiThread { rvNotifications?.adapter = MessagesAlertsRecyclerViewAdapter(messagesAlertsList) }
    }

    companion object {
        fun newInstance(): Fragment = AdminRealTimeNotificationsFragment()

        fun showFragment(fragmentManager: FragmentManager?) {
            // Replaced without a back stack entry; a null manager does nothing.
            fragmentManager?.beginTransaction()?.replace(R.id.content_frame, newInstance())?.commit()
        }
    }
}
