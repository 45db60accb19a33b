/*
 * Shows a username and password form and signs the user in against the configured host. A sign-in
 * starts from the button or the keyboard's done action, checks that both fields are filled, then
 * on an IO coroutine swaps the entered credentials into EnviApi and calls the time server endpoint
 * within a time limit to check them. The outcome is applied on the main thread: a failure restores
 * the earlier credentials and shows an error in focusView, while a success marks the user logged
 * in, removes this fragment and opens the admin real-time notifications screen. A second path
 * through the ESCIL api passes the returned token to EnviApi and moves on to the splash screen.
 * The companion object shows the fragment and holds state shared by all instances, including the
 * context that saveUserLoginDetails needs.
 */
package daltara.max.appollution.modules.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputEditText

import daltara.max.apiadapter.EnviApi
import daltara.max.apiadapter.models.TimeServer
import daltara.max.apiadapter.network.ApiClient
import daltara.max.apiadapter.security.AuthHeader
import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.modules.adminRealTimeNotifications.AdminRealTimeNotificationsFragment
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager
import daltara.max.appollution.modules.splashScreen.SplashScreenActivity
import daltara.max.appollution.utils.UiUtils

import java.io.IOException
import java.io.UnsupportedEncodingException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginFragment : Fragment() {

    /**
     * Nullable, but it starts as false and is only ever toggled, so the !! in
     * setLoginRememberMeStatus holds; the first click makes it true.
     */
    var rememberMeStatus: Boolean? = false
    /**
     * showFragment sets this before the fragment attaches, and onAttach then replaces it with the
     * host context.
     */
    private var onLoginFragmentInteractionListener: OnLoginFragmentInteractionListener? = null
    private var mListener: OnFragmentInteractionListener? = null

    var etUserName: TextInputEditText? = null
    var etPassword: TextInputEditText? = null
    var rememberMeCheckBox: CheckBox? = null
    var btSignIn: Button? = null
    /**
     * Status line for every sign-in message: the invalid-input error, the loading text, the server
     * and connection errors, and the success text.
     */
    var focusView: TextView? = null
    var ivAppLogo: ImageView? = null
    var login_progress: ProgressBar? = null

    /**
     * The host must implement OnLoginFragmentInteractionListener, otherwise attaching throws an
     * Error instead of continuing without a listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoginFragmentInteractionListener)
            onLoginFragmentInteractionListener = context
        else
            throw Error(" MUST implement OnLoginFragmentInteractionListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes; onCreateView still runs again and
        // looks up the views anew.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_login, container, false)
        val layoutParams: ViewGroup.LayoutParams?
        etUserName = view.findViewById(R.id.etUserName)
        etPassword = view.findViewById(R.id.etPassword)
        btSignIn = view.findViewById(R.id.btn_SignIn)
        focusView = view.findViewById(R.id.login_form_error_msg)
        ivAppLogo = view.findViewById(R.id.ivAppLogo)
        login_progress = view.findViewById(R.id.login_progress)


        rememberMeCheckBox = view.findViewById(R.id.login_remember_me)

        etPassword?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, id: Int, keyEvent: KeyEvent?): Boolean {
                // IME_NULL is what an Enter key from a hardware keyboard reports. Returning true
                // consumes the action, so the IME does not handle it a second time.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin()
                    return true
                }
                return false
            }
        })

        btSignIn?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                attemptLogin()
            }
        })

        rememberMeCheckBox?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                setLoginRememberMeStatus()
            }
        })


        // The logo is sized to wrap its image and the remember-me checkbox is hidden before the
        // view is returned.
        layoutParams = ivAppLogo?.getLayoutParams()
        layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        rememberMeCheckBox?.setVisibility(View.GONE)
        ivAppLogo?.layoutParams = layoutParams
        ivAppLogo?.setBackgroundResource(R.mipmap.ic_launcher)

        return view
    }

    override fun onResume() {
        super.onResume()
        // activity!! relies on the fragment being attached while it is resumed.
        FirebaseAnalyticsManager.logEvent(AnalyticsType.Screen.Login, activity!!)
    }

    override fun onDetach() {
        super.onDetach()
        rememberMeCheckBox = null
        mListener = null
        etPassword = null
        etUserName = null
        btSignIn = null
        focusView = null
        login_progress = null
        onLoginFragmentInteractionListener = null
        ivAppLogo = null
    }

    override fun onDestroy() {
        super.onDestroy()
        rememberMeCheckBox = null
        mListener = null
        etPassword = null
        etUserName = null
        btSignIn = null
        focusView = null
        ivAppLogo = null
        login_progress = null
        onLoginFragmentInteractionListener = null
    }

    /**
     * onDestroyView, onDestroy and onDetach all drop the same references. A request that finishes
     * later finds null views, and the ?. calls then skip their updates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        btSignIn = null
        rememberMeCheckBox = null
        mListener = null
        etPassword = null
        etUserName = null
        focusView = null
        ivAppLogo = null
        login_progress = null
        onLoginFragmentInteractionListener = null
    }

    private fun setLoginRememberMeStatus() {
        rememberMeStatus = !rememberMeStatus!!
        // The new value is persisted at once, so the stored flag matches the toggled field.
        LoginUtils.setIsUserClickedRememberMe(context!!, rememberMeStatus!!)
    }

    private fun attemptLogin() {

        // Clears the field errors left by an earlier attempt before the new input is checked.
        etUserName?.error = null
        etPassword?.error = null

        val userNameStr = etUserName?.text.toString()
        val passwordStr = etPassword?.text.toString()


        // Example: user "admin" with an empty password fails here and shows the invalid-user
        // error, and no request is built.
        if (!validateUserInput(userNameStr, passwordStr)) {
            focusView?.setTextColor(Color.parseColor("#FF0000"))
            focusView?.text = getString(R.string.error_invalid_user)
        } else {
            focusView?.setTextColor(Color.parseColor("#000000"))
            focusView?.text = getString(R.string.loading_status)

            UiUtils.hideSoftKeyboard(activity)

            // Example: "a:b" encodes to "YTpi", which gives the header value "Basic YTpi".
            val encodedCredentials = encodeBase64("$userNameStr:$passwordStr")

            val token = "Basic $encodedCredentials"
            val dbSourceSql = getString(R.string.DB_Source)

            val client = OkHttpClient.Builder().apply {
                // adds the basic auth token and the DB source to every login request
                addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                            .addHeader("Authorization", token)
                            .addHeader("DBSource", dbSourceSql)
                            .build()
                    chain.proceed(request)
                }
            }.build()

            // Base URL and DB source both come from string resources, so each build flavor can
            // point to its own host.
            val retrofit = Retrofit.Builder()
                    .baseUrl(getString(R.string.HostName))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
            // loginApi lives in the companion object, so one instance is shared by all fragments
            // and is replaced on every attempt.
            loginApi = retrofit.create(LoginApi::class.java)

            // This scope is not tied to the fragment's lifecycle, so the request can outlive the
            // views. That is why the later view updates go through ?. calls.
            CoroutineScope(Dispatchers.IO).launch {
                loginApiRequest(userNameStr, passwordStr)
            }
        }

    }

    /*
    * Marks the user as logged out and shows the error for a failed ESCIL login response
    * */
    private fun onResponseErrorESCIL(response: retrofit2.Response<LoginResponseModel>) {

        val errorCode = response.code()
        // Only called for unsuccessful responses, so this always stores the user as logged out.
        LoginUtils.setUserLoggedIn(ApplicationMy.getAppContext(), response.isSuccessful)

        focusView?.setTextColor(Color.parseColor("#FF0000"))

        // Example: 503 shows the connection-failed text, while 401 or 404 shows the invalid-user
        // text.
        if (errorCode >= 500) {

            focusView?.text = getString(R.string.error_connection_failed)
        } else {
            focusView?.text = getString(R.string.error_invalid_user)
        }
    }

    private fun onResponseError(response: retrofit2.Response<TimeServer?>) {
        val errorCode = response.code()
        LoginUtils.setUserLoggedIn(ApplicationMy.getAppContext(), response.isSuccessful)

        focusView?.setTextColor(Color.parseColor("#FF0000"))
        if (errorCode >= 500) {
            focusView?.text = getString(R.string.error_connection_failed)
        } else {
            focusView?.text = getString(R.string.error_invalid_user)
        }
    }

    /*
    * Logs in through the ESCIL api and initialises EnviApi with the returned api token
    * */
    private suspend fun loginApiRequestESCIL(userNameStr: String, passwordStr: String) {
        withContext(Dispatchers.IO) {
            var response: retrofit2.Response<LoginResponseModel>? = null
            try {
                // LOGIN_REQUEST_TIME_LIMIT is 20000 ms, that is 20 seconds.
                withTimeout(LOGIN_REQUEST_TIME_LIMIT) {
                    response = LoginApiESCIL.getApi().anyLoginPromise().execute()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                withContext(Dispatchers.Main) { onConnectionError() }
            } catch (e: IOException) {
                // No server: response stays null and the finally block shows the connection error.
            } finally {
                // The finally block decides the outcome on every path, on the main thread since it
                // touches views. After a timeout, response is still null, so the connection error
                // is shown again with the same text and state.
                withContext(Dispatchers.Main) {
                if (response == null) {
                    onConnectionError()
                } else if (!response!!.isSuccessful) {
                    onResponseErrorESCIL(response!!)
                } else {
                    focusView?.setTextColor(Color.parseColor("#1efc67"))
                    focusView?.text = getString(R.string.valid_user_successful_login)
                    LoginUtils.setUserLoggedIn(ApplicationMy.getAppContext(), response!!.isSuccessful)

                    // Credentials are encrypted and stored only when the remember-me box is
                    // ticked.
                    if (rememberMeCheckBox?.isChecked!!) {
                        saveUserLoginDetails(userNameStr, passwordStr)
                    }
                    // If the body is null, both values are null and go into the bearer AuthHeader
                    // as null.
                    val jwtToken = response?.body()?.apiToken
                    val Expiration = response?.body()?.expired

                    EnviApi.init(getString(R.string.HostName), AuthHeader(jwtToken,Expiration, AuthHeader.TYPE_BEARER), getString(R.string.DB_Source), BuildConfig.FLAVOR, resources.getInteger(R.integer.HoursBackLatestData_IndexStation), resources.getInteger(R.integer.defaultDataTimeBase), resources.getInteger(R.integer.oldStationRangeMinutes), resources.getInteger(R.integer.unitConvertionIds))


                    // Removes this fragment, starts SplashScreenActivity with an EXTRA_DATA extra,
                    // and finishes the current activity so it does not stay under the splash
                    // screen.
                    clearFragment(parentFragmentManager)
                    val intent = Intent(activity, SplashScreenActivity::class.java)
                    intent.putExtra("EXTRA_DATA", "explicitly")
                    startActivity(intent)

                    activity!!.finish()
                }
                }
            }
        }
    }

    /*
     * Sets the entered credentials on EnviApi and checks them with a time server request
     * */
    private suspend fun loginApiRequest(userNameStr: String, passwordStr: String) {
        withContext(Dispatchers.IO) {
            // The current header is kept so that a failed check can put it back.
            val header_public = EnviApi.getAuthHeader()
            // The entered credentials replace the current ones before the time server request is
            // sent.
            EnviApi.setCredentials(AuthHeader(userNameStr, passwordStr))

            var response: retrofit2.Response<TimeServer?>? = null
            try {
                withTimeout(LOGIN_REQUEST_TIME_LIMIT) {
                    response = ApiClient.getApi().timeServer.execute()
                }
            } catch (e: TimeoutCancellationException) {
                withContext(Dispatchers.Main) { onConnectionError() }
            } catch (e: IOException) {
                // No server: response stays null and the finally block shows the connection error.
            } finally {
                // On the main thread, since it touches views and the menu.
                withContext(Dispatchers.Main) {
                if (response == null || !response!!.isSuccessful) {
                    // A failed login leaves the app's requests with the credentials it had.
                    EnviApi.setCredentials(header_public)
                }
                if (response == null) {
                    onConnectionError()
                } else if (!response!!.isSuccessful) {
                    // Logs only the length of the HTTP status message, not the message itself.
                    Log.d("pttt","ApiClient.getApi().timeServer in error = "+response!!.message().length)
                    onResponseError(response!!)
                } else {
                    LoginUtils.setUserLoggedIn(ApplicationMy.getAppContext(), response?.isSuccessful)
                    // Makes the host rebuild its options menu, so menu code runs again with the
                    // new logged-in state.
                    activity?.invalidateOptionsMenu()

                    clearFragment(parentFragmentManager)
                    openAdminRealTimeNotificationsFragment()
                }
                }
            }
        }
    }

    private fun saveUserLoginDetails(userNameStr: String, passwordStr: String) {

        // mContext is lateinit and is set only in showFragment, so that must have run before this
        // or the access throws.
        userValidationHelper = UserValidationHelper.getInstance(mContext)
        val encodedCredentials = encodeBase64("$userNameStr:$passwordStr")
        val token = "Basic $encodedCredentials"

        // Only the encrypted form of the "Basic ..." token is saved, never the raw password.
        val encryptedString = userValidationHelper.encrypt(context!!, token)
        LoginUtils.saveUserCredentials(context!!, encryptedString)
        LoginUtils.setIsUserClickedRememberMe(context!!, true)
        LoginUtils.setUserLoggedIn(context!!, true)
    }

    private fun clearFragment(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        // Uses TAG, the same tag that showFragment gives when adding the fragment. If nothing is
        // found, the commit is an empty transaction.
        val fragment = fragmentManager.findFragmentByTag(TAG) as LoginFragment?
        if (fragment != null) {
            transaction.remove(fragment)
        }
        transaction.commit()
    }

    /**
     * Shared by the timeout, IOException and null-response paths, so each of them stores
     * logged-out and shows the same text.
     */
    private fun onConnectionError() {
        LoginUtils.setUserLoggedIn(ApplicationMy.getAppContext(), false)

        focusView?.setTextColor(Color.parseColor("#FF0000"))
        focusView?.text = getString(R.string.error_connection_failed)
    }

    private fun encodeBase64(source: String): String {
        // The empty array is the fallback when UTF-8 encoding throws.
        var byteSource = ByteArray(0)
        try {
            byteSource = source.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // NO_WRAP keeps line breaks out of the output, because a header value cannot contain them.
        return Base64.encodeToString(byteSource, Base64.NO_WRAP)
    }

    private fun validateUserInput(userName: String, userPass: String): Boolean {
        // TextUtils.isEmpty checks only for null or length 0, so a username of "   " passes.
        return !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPass))
    }

    /*
     * Opens the admin real-time notifications screen
     * */
    private fun openAdminRealTimeNotificationsFragment() {
        AdminRealTimeNotificationsFragment.showFragment(activity?.supportFragmentManager)
    }

    interface OnLoginFragmentInteractionListener {
        /**
         * isLogged reports the sign-in state to the host.
         */
        fun onLoginFragmentInteraction(isLogged: Boolean)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    companion object {

        val TAG = "LoginFragment"
        /**
         * Limit for each login request, in milliseconds, applied through withTimeout.
         */
        internal val LOGIN_REQUEST_TIME_LIMIT = 20000L //in millis

        /**
         * Shared by all instances and set by showFragment, usually with the application context.
         */
        private lateinit var mContext: Context
        /**
         * Assigned in saveUserLoginDetails. Reading it before the first assignment throws.
         */
        lateinit var userValidationHelper: UserValidationHelper
        internal var loginApi: LoginApi? = null

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }

        /**
         * Replaces content_frame with a new login fragment and adds it to the back stack under
         * TAG, so Back returns to the earlier screen. The listener set here is replaced in
         * onAttach by the host context.
         */
        fun showFragment(appContext: Context, fragmentManager: FragmentManager?, onLoginFragmentInteractionListener: OnLoginFragmentInteractionListener?) {
            mContext = appContext
            val transaction = fragmentManager?.beginTransaction()
            transaction?.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                    R.animator.card_flip_left_in, R.animator.card_flip_left_out)
            val loginFragment = newInstance()
            loginFragment.onLoginFragmentInteractionListener = onLoginFragmentInteractionListener
            transaction?.replace(R.id.content_frame, loginFragment, TAG)
            transaction?.addToBackStack(TAG)
            transaction?.commit()
        }

        @Suppress("unused")
        fun loginUser(context: Context, userCredentialsB64: String): Any {
            // runBlocking blocks the calling thread until loginUserBlock returns.
            return runBlocking {
                loginUserBlock(context, userCredentialsB64)
            }
        }

        internal suspend fun userLoginApiRequest(context: Context): Any {

            // Runs userLoginApiRequestRes on the IO dispatcher and suspends the caller until it
            // returns.
            return withContext(Dispatchers.IO) { userLoginApiRequestRes(context) }
        }
    }

}
