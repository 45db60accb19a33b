package daltara.max.appollution.modules.adminRealTimeNotifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import daltara.max.apiadapter.models.TimeServer
import daltara.max.appollution.R

/**
 * The admin's screen after login: the server's current time.
 */
class AdminRealTimeNotificationsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_admin_real_time_notifications, container, false)
        val tvServerTime = view.findViewById<TextView>(R.id.tvServerTime)
        TimeServer.DOWNLOAD.getTimeServer(object : TimeServer.TimeServerReceivedListener {
            override fun onTimeServerReceivedListener(timeServerString: String?) {
                if (isAdded) {
                    tvServerTime.text = getString(R.string.server_time, timeServerString ?: getString(R.string.error_connection_failed))
                }
            }
        })
        return view
    }

    companion object {
        fun newInstance(): Fragment = AdminRealTimeNotificationsFragment()

        fun showFragment(fragmentManager: FragmentManager?) {
            fragmentManager?.beginTransaction()?.replace(R.id.content_frame, newInstance())?.commit()
        }
    }
}
