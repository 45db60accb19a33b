/*
 * Shows a five-day forecast and two optional notice panels (general alerts and fire registration)
 * fetched from a remote API. onCreateView inflates the layout and caches its TextViews through
 * initViews. It then calls getDataFromApi, which builds a Retrofit client whose interceptor adds
 * auth headers, and launches getForecastData on a background coroutine. getForecastData waits up
 * to loginRequestTimeLimit for the reply and stores the body in forecastGeneralResponse. It then
 * switches to the UI thread to fill the views, turning day numbers into labels through
 * getDayByNumber.
 */
package daltara.max.appollution.modules.forecast

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import daltara.max.appollution.R
import daltara.max.apiadapter.models.forecast.ForecastGeneralResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WeatherForecastFragment : Fragment() {
    /**
     * Set only after a successful reply, on the IO thread, and read back on the UI thread inside
     * the same callback.
     */
    var forecastGeneralResponse: ForecastGeneralResponse? = null
    /**
     * withTimeout reads this in milliseconds, so 20000 gives the forecast request 20 seconds
     * before it is abandoned.
     */
    val loginRequestTimeLimit: Long = 20000
    /**
     * Assigned in getDataFromApi just before getForecastData is launched; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var forecastApi: ForecastApi
    /**
     * Filled from the fragment arguments in onCreate; stays null when the arguments or the key are
     * absent.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Null until initViews runs; the UI callback dereferences all of these with !!, so initViews
     * must run before any reply arrives.
     */
    var tvDay1: TextView? = null
    var tvDay2: TextView? = null
    var tvDay3: TextView? = null
    var tvDay4: TextView? = null
    var tvDay5: TextView? = null
    var tvForecastDay1: TextView? = null
    var tvForecastDay2: TextView? = null
    var tvForecastDay3: TextView? = null
    var tvForecastDay4: TextView? = null
    var tvForecastDay5: TextView? = null

    /**
     * The three views of each panel are shown or hidden together, depending only on whether its
     * title is null or empty.
     */
    var tvGeneralAlerts: TextView? = null
    var tvGeneralAlertsTitle: TextView? = null
    var tvGeneralAlertsContent: TextView? = null


    var tvFireRegistration: TextView? = null
    var tvFireRegistrationTitle: TextView? = null
    var tvFireRegistrationContent: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built without newInstance, and then both params
        // stay null.
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_weather_forecast, container, false)
        // Must come before getDataFromApi, because the request's callback writes straight into the
        // views cached here.
        initViews(view)
        getDataFromApi()
        return view
    }

    private fun initViews(view: View) {
        tvDay1 = view.findViewById(R.id.day_1)
        tvDay2 = view.findViewById(R.id.day_2)
        tvDay3 = view.findViewById(R.id.day_3)
        tvDay4 = view.findViewById(R.id.day_4)
        tvDay5 = view.findViewById(R.id.day_5)


        /****************forecast per day*****************/
        tvForecastDay1 = view.findViewById(R.id.forecast_day_1)
        tvForecastDay2 = view.findViewById(R.id.forecast_day_2)
        tvForecastDay3 = view.findViewById(R.id.forecast_day_3)
        tvForecastDay4 = view.findViewById(R.id.forecast_day_4)
        tvForecastDay5 = view.findViewById(R.id.forecast_day_5)

        tvGeneralAlerts = view.findViewById(R.id.general_alerts)
        tvGeneralAlertsTitle = view.findViewById(R.id.general_alerts_title)
        tvGeneralAlertsContent = view.findViewById(R.id.general_alerts_content)


        tvFireRegistration = view.findViewById(R.id.fire_registration)
        tvFireRegistrationTitle = view.findViewById(R.id.fire_registration_title)
        tvFireRegistrationContent = view.findViewById(R.id.fire_registration_content)
    }


    private fun getDataFromApi() {
        // The Authorization header sent with each request is "ApiToken " followed by this string
        // resource.
        val DataBase_User_Name = getString(R.string.DB_User)
        val s = "ApiToken $DataBase_User_Name"
        val source = getString(R.string.DB_Source)
        val client: OkHttpClient = OkHttpClient.Builder().apply {
            // attaches the API token and data source to every request
            addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("Authorization", s)
                    .header("Source", source)
                    .build()
                chain.proceed(request)
            })
        }.build()
        // The base URL comes from the HostName resource, and Gson turns the JSON body into
        // ForecastGeneralResponse.
        val retrofit = Retrofit.Builder().baseUrl(getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

        forecastApi = retrofit.create(ForecastApi::class.java)
        // The request runs on an IO thread, so onCreateView returns the inflated view without
        // waiting for the network.
        CoroutineScope(Dispatchers.IO).launch {
            getForecastData()
        }

    }

    suspend fun getForecastData() {
        // withContext keeps the network call on the IO dispatcher even if a caller invokes this
        // from another dispatcher.
        withContext(Dispatchers.IO) {
            var response: Response<ForecastGeneralResponse>? = null

            try {
                // If no reply arrives within loginRequestTimeLimit, TimeoutCancellationException
                // is thrown and response stays null.
                withTimeout(loginRequestTimeLimit) {
                    response =
                        forecastApi.getLatestPublishForecast()
                }
            } catch (e: TimeoutCancellationException) {
            } catch (e: Exception) {
                // No server, or a reply that does not parse: response stays null, as after a timeout.
            } finally {
                // finally runs after success and after either catch, and picks one of three paths.
                // A null response logs the last message, a non-2xx status such as 404 logs the
                // response itself, and a 2xx status fills the views.
                response?.let { it ->
                    if (it.isSuccessful) {
                        Log.e("KKK", "LLL COME HERE")
                        // body() may be null even on success; then every ?. chain below yields
                        // null and the day views get null text.
                        forecastGeneralResponse = it.body()
                        // Views may only be changed on the main thread, and this coroutine runs on
                        // IO. Nothing is shown if the fragment is no longer attached.
                        activity?.runOnUiThread {
                            // days1 holds numeric day indexes, and list positions 0 to 4 feed
                            // tvDay1 to tvDay5. For example, if days1[0] is 3, tvDay1 shows
                            // getDayByNumber(3)'s label.
                            tvDay1!!.text =
                                forecastGeneralResponse?.forecastPerDay?.days1?.get(0)
                                    ?.let { getDayByNumber(it) }
                            tvDay2!!.text =
                                forecastGeneralResponse?.forecastPerDay?.days1?.get(1)
                                    ?.let { getDayByNumber(it) }
                            tvDay3!!.text =
                                forecastGeneralResponse?.forecastPerDay?.days1?.get(2)
                                    ?.let { getDayByNumber(it) }
                            tvDay4!!.text =
                                forecastGeneralResponse?.forecastPerDay?.days1?.get(3)
                                    ?.let { getDayByNumber(it) }
                            tvDay5!!.text =
                                forecastGeneralResponse?.forecastPerDay?.days1?.get(4)
                                    ?.let { getDayByNumber(it) }
                            // daysDescriptions pairs with days1 by position, so entry 2 supplies
                            // the text for tvForecastDay3 under tvDay3.
                            tvForecastDay1!!.text =
                                forecastGeneralResponse?.forecastPerDay?.daysDescriptions?.get(0)?.forecastDescription
                            tvForecastDay2!!.text =
                                forecastGeneralResponse?.forecastPerDay?.daysDescriptions?.get(1)?.forecastDescription
                            tvForecastDay3!!.text =
                                forecastGeneralResponse?.forecastPerDay?.daysDescriptions?.get(2)?.forecastDescription
                            tvForecastDay4!!.text =
                                forecastGeneralResponse?.forecastPerDay?.daysDescriptions?.get(3)?.forecastDescription
                            tvForecastDay5!!.text =
                                forecastGeneralResponse?.forecastPerDay?.daysDescriptions?.get(4)?.forecastDescription

                            /********************general alerts*********************/
                            if (forecastGeneralResponse?.generalAlertsTitle == null || forecastGeneralResponse?.generalAlertsTitle == "") {
                                // GONE rather than INVISIBLE, so the hidden panel takes no space
                                // in the layout.
                                tvGeneralAlerts!!.visibility = View.GONE
                                tvGeneralAlertsTitle!!.visibility = View.GONE
                                tvGeneralAlertsContent!!.visibility = View.GONE
                            } else {
                                // The title is known to be non-empty here, so the panel keeps
                                // whatever visibility the layout gave it.
                                tvGeneralAlertsTitle!!.text = forecastGeneralResponse!!.generalAlertsTitle
                                // Color.parseColor accepts strings such as "#RRGGBB" or
                                // "#AARRGGBB"; the colour string is taken as sent by the server.
                                tvGeneralAlertsTitle!!.setTextColor(
                                    Color.parseColor(
                                        forecastGeneralResponse!!.generalAlertsTitleColor
                                    )
                                )
                                tvGeneralAlertsContent!!.text = forecastGeneralResponse!!.generalAlertsContent
                                tvGeneralAlertsContent!!.setTextColor(
                                    Color.parseColor(
                                        forecastGeneralResponse!!.generalAlertsContentColor
                                    )
                                )
                            }

                            /*******************fire registration**********/
                            if (forecastGeneralResponse?.fireRegistrationTitle == null || forecastGeneralResponse?.fireRegistrationTitle == "") {
                                // Same rule as the general alerts panel: a null or empty title
                                // hides all three views.
                                tvFireRegistration!!.visibility = View.GONE
                                tvFireRegistrationTitle!!.visibility = View.GONE
                                tvFireRegistrationContent!!.visibility = View.GONE
                            } else {
                                // Title and content each take their own text colour from separate
                                // fields of the response.
                                tvFireRegistrationTitle!!.text =
                                    forecastGeneralResponse!!.fireRegistrationTitle
                                tvFireRegistrationTitle!!.setTextColor(
                                    Color.parseColor(
                                        forecastGeneralResponse!!.fireRegistrationTitleColor
                                    )
                                )
                                tvFireRegistrationContent!!.text =
                                    forecastGeneralResponse!!.fireRegistrationContent
                                tvFireRegistrationContent!!.setTextColor(
                                    Color.parseColor(
                                        forecastGeneralResponse!!.fireRegistrationContentColor
                                    )
                                )
                            }
                        }
                    } else Log.e("KKK", "GGG COME HERE :" + it)
                } ?: Log.e("KKK", "VVV COME HERE")
            }

        }
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores both params in the arguments Bundle, which Android keeps when it recreates the
         * fragment, so onCreate can read them back.
         */
        fun newInstance(param1: String?, param2: String?): WeatherForecastFragment {
            val fragment = WeatherForecastFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Maps 0 to 6 to a fixed Hebrew label each, in that order. Any other number, for example 7 or
     * -1, yields "Nothing", which is then shown as the day's text.
     */
    fun getDayByNumber(number: Int): String {
        return when (number
        ) {
            0 -> "יום ראשון"
            1 -> "יום שני"
            2 -> "יום שלישי"
            3 -> "יום רביעי"
            4 -> "יום חמישי"
            5 -> "יום שישי"
            6 -> "יום שבת"
            else -> "Nothing"
        }
    }

}
