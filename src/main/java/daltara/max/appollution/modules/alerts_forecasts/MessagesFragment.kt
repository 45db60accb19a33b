/*
 * On every start, the fragment asks MessagesAlerts.DOWNLOAD for the message alerts and registers
 * itself as the listener. When the list arrives, it wraps it in a new
 * MessagesAlertsRecyclerViewAdapter and attaches it to the RecyclerView on the UI thread. The
 * RecyclerView reference is set in onCreateView, and the callback only attaches the adapter while
 * that reference is non-null. From onAttach to onDetach, the hosting activity is held as an
 * optional interaction listener. Factory methods in the companion build instances with their
 * arguments bundle.
 */
package daltara.max.appollution.modules.alerts_forecasts

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import daltara.max.apiadapter.models.MessageAlert
import daltara.max.apiadapter.models.MessagesAlerts
import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil

class MessagesFragment : Fragment(), MessagesAlerts.MessagesAlertsReceivedListener {

    ////
    // Fields
    //

    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Read from the arguments bundle in onCreate. Left null when the parameterless newInstance()
     * is used, since its bundle holds no keys.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null

    private var rvMessages: RecyclerView? = null
    private var messagesAlertsRecyclerViewAdapter: MessagesAlertsRecyclerViewAdapter? = null

    private var progressBar: ProgressBar? = null


    ////
    // Static
    //

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is only logged, not rejected. mListener
        // then stays null and onButtonPressed does nothing.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            LogUtil.e(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance and its fields across configuration changes such as
        // rotation, while the views are still rebuilt in onCreateView.
        retainInstance = true
        if (arguments != null) {
            mParam1 = arguments?.getString(ARG_PARAM1)
            mParam2 = arguments?.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_messages, container, false)

        progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)

        rvMessages = view?.findViewById(R.id.rvMessages)
        // Gives the list a vertical linear layout; the adapter is attached later, once alerts
        // arrive.
        rvMessages?.layoutManager = LinearLayoutManager(activity)

        return view
    }

    override fun onStart() {
        super.onStart()

        // Because this runs on every start, returning to the screen sends a fresh request, and its
        // result replaces the adapter with a new one.
        MessagesAlerts.DOWNLOAD.getMessagesAlerts(true, this)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }


    override fun onMessagesAlertsReceivedListener(messagesAlertsList: List<MessageAlert>?) {

        // A new adapter is built for each delivered list. A null list shows as empty because the
        // adapter counts it as zero items.
        messagesAlertsRecyclerViewAdapter = MessagesAlertsRecyclerViewAdapter(messagesAlertsList)

        // RecyclerView must be changed on the main thread, so the assignment is posted there. If
        // the fragment has no activity at that moment, nothing is posted and the list is not
        // shown.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if (rvMessages != null) {
                    rvMessages?.setAdapter(messagesAlertsRecyclerViewAdapter)
                }
            }
        })
    }

    companion object {

        @JvmField
        val TAG = "MessagesFragment"

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        fun newInstance(param1: String, param2: String): MessagesFragment {
            val fragment = MessagesFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        /**
         * Same as the two-argument newInstance but with an empty bundle, so mParam1 and mParam2
         * stay null.
         */
        fun newInstance(): MessagesFragment {

            val fragment = MessagesFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
