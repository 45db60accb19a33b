package daltara.max.appollution.modules.webView

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager
import daltara.max.appollution.utils.LogUtil

/**
 * A simple [Fragment] subclass.
 * Use the [WebViewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WebViewFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var mWebView: WebView? = null
    private var listener: OnFragmentInteractionListener? = null
    private var progressBar: ProgressBar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.e(tag)
        if (arguments != null) {
            param1 = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val v = inflater.inflate(R.layout.fragment_web_view, container,false)
        progressBar = v.findViewById(R.id.progressBarWebViewLoading)
        if (progressBar != null)
            // WebChromeClient reports progress from 0 to 100, so the bar's max matches that scale.
            progressBar!!.max = 100


        mWebView =  v.findViewById(R.id.webViewPage)
        mWebView?.settings?.javaScriptEnabled = true


        // The client keeps followed links loading inside this WebView instead of handing them to
        // an external browser, and shows the progress bar again for each page.
        mWebView?.webViewClient = CustomWebViewClient()
        mWebView?.webChromeClient = CustomWebChromeClient()
        // This listener fires only while the WebView holds key focus.
        mWebView?.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (mWebView?.canGoBack()!!) {
                    mWebView?.goBack()
                    return@OnKeyListener true
                }
            }
            // Returning false when there is no history lets the host handle Back as usual.
            false
        })




        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.e(tag)

        // The URL is loaded here, after onCreateView has assigned mWebView, so the safe call finds
        // a view.
        mWebView?.loadUrl(ApplicationMy.getAppContext().resources.getString(R.string.web_view_url))
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the screen event is logged again each time the fragment
        // returns.
        FirebaseAnalyticsManager.logEvent(AnalyticsType.Screen.WebView,activity!!)
    }

    private inner class CustomWebViewClient : WebViewClient()
    {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return false
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Page started loading

            progressBar?.visibility = View.VISIBLE

            progressBar?.progress = 0

        }

        override fun onPageFinished(view: WebView, url: String )
        {
            super.onPageFinished(view, url)
            // Hide the progress bar

            progressBar?.visibility = View.GONE

            // Always make progress bar 100%
            progressBar?.progress = 100

            if (mWebView != null && mWebView?.getProgress()==100) {
                mWebView?.visibility = View.VISIBLE
            }
        }
    }

    fun setProgress(newProgress:Int)
    {

        // Update the progress bar with page loading progress
        progressBar?.progress = newProgress;
        // The bar hides once progress reaches max, which is 100 as set in onCreateView.
        if (newProgress == progressBar?.max) {
            progressBar?.visibility = View.GONE
        }

    }

    private inner class CustomWebChromeClient : WebChromeClient()
    {


        @SuppressLint("NewApi")
        override fun onProgressChanged(view: WebView?, newProgress: Int)
        {
            setProgress(newProgress)
            LogUtil.e("setProgress($newProgress)")

            super.onProgressChanged(view, newProgress)
        }

    }

    // TODO: Rename method, update argument and hook method into UI event
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener keeps the detached fragment from holding on to its host.
        listener = null
    }

    /**
     * Callback for interactions in this fragment.
     */
    interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        fun onFragmentInteraction(uri: Uri)
    }

    companion object
    {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WebViewFragment.
         */
        @JvmStatic
        private fun newInstance(param1: String?, param2: String?): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
            return fragment
        }

        @JvmStatic
        fun newInstance(): WebViewFragment {
            // Unlike the private overload, this sets no arguments, so onCreate leaves param1 and
            // param2 null.
            return WebViewFragment()
        }

        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        val TAG: String = WebViewFragment::class.java.simpleName

        // Returns true if the WebView should be displayed.
        // Otherwise should be displayed the regular map.
        val isHaveWebView:Boolean
            @JvmStatic
            get()
            {
                // A missing resource leaves this empty, so the result is false, the same as a
                // configured empty URL.
                var webViewUrl = ""
                try {
                    webViewUrl = ApplicationMy.getAppContext().resources.getString(R.string.web_view_url)
                } catch (e: Resources.NotFoundException) {
                    // No WebView address provided – display the regular map..
                }

                return webViewUrl.isNotEmpty()
            }
    }
}
