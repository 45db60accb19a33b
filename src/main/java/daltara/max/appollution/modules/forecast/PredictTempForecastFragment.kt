/*
 * Fetches the latest published forecast from a server and fills a table with each station's
 * temperature range for three days and its precipitation. onCreateView inflates the layout and
 * passes the table to getDataFromApi. That method builds an HTTP client that adds an Authorization
 * and a Source header to each request, creates the ForecastApi, and starts a coroutine.
 * getForecastData waits up to twenty seconds for the reply. On a successful reply it stores the
 * body and, on the UI thread, adds a header row, then for each area a grey area row followed by
 * one row per station, with black divider lines between them.
 */
package daltara.max.appollution.modules.forecast

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.fragment.app.Fragment

import daltara.max.apiadapter.models.forecast.ForecastGeneralResponse
import daltara.max.appollution.R

import java.text.SimpleDateFormat
import java.util.Calendar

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

class PredictTempForecastFragment : Fragment() {

    /**
     * Filled in onCreate from the keys that newInstance writes. Either one stays null when there
     * is no argument bundle or its key is missing.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null

    /**
     * Assigned in getDataFromApi before the coroutine starts, so getForecastData always finds it
     * set.
     */
    private lateinit var forecastApi: ForecastApi

    /**
     * Time limit for the forecast request in milliseconds, which is 20 seconds, passed to
     * withTimeout.
     */
    private val loginRequestTimeLimit = 20000L

    /**
     * Written on an IO thread and then read inside the UI-thread block. It is replaced only by a
     * successful reply.
     */
    private var forecastGeneralResponse: ForecastGeneralResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_predict_temp_forecast, container, false)

        // The table may be null if the layout has no temp_table view. The request setup still
        // runs, but the coroutine then draws nothing.
        getDataFromApi(view.findViewById(R.id.temp_table))

        // Returned straight away with an empty table. The rows are added later, when the reply
        // arrives.
        return view
    }

    /**
     * Builds a new client, Retrofit instance and ForecastApi on every call, which means once per
     * onCreateView.
     */
    private fun getDataFromApi(tableLayout: TableLayout?) {
        val token = "ApiToken ${getString(R.string.DB_User)}"
        val sourceSys = getString(R.string.DB_Source)

        val client = OkHttpClient.Builder().apply {
            // The interceptor copies each outgoing request and adds the two headers, so every
            // ForecastApi call made through this client carries them.
            addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .addHeader("Authorization", token)
                    .addHeader("Source", sourceSys)
                    .build()
                chain.proceed(request)
            })
        }.build()

        // Retrofit rejects a base URL whose path does not end in "/", so the HostName resource
        // must keep that form.
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

        forecastApi = retrofit.create(ForecastApi::class.java)

        CoroutineScope(Dispatchers.IO).launch {
            if (tableLayout != null) {
                getForecastData(tableLayout)
            }
        }
    }

    private suspend fun getForecastData(tableLayout: TableLayout) {
        withContext(Dispatchers.IO) {
            var response: Response<ForecastGeneralResponse>? = null
            try {
                // When the limit passes, the call is cancelled and TimeoutCancellationException is
                // thrown. This leaves response null.
                withTimeout(loginRequestTimeLimit) {
                    response = forecastApi.getLatestPublishForecast()
                }
            } catch (e: TimeoutCancellationException) {
            } catch (e: Exception) {
                // No server, or a reply that does not parse: response stays null, as after a timeout.
            } finally {
                // This sits in finally, so it runs after either catch as well. Rows are drawn only
                // for a non-null HTTP 2xx response. A timeout, an exception or an error status
                // leaves the table empty.
                if (response != null && response!!.isSuccessful) {
                    // Can be null even on a 2xx status. The drawing code below expects a body.
                    forecastGeneralResponse = response!!.body()
                    // Views may only be changed on the UI thread. Nothing is drawn if the fragment
                    // is no longer attached when the reply arrives or when the UI thread gets to it.
                    activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        // 0. Headers
                        createLineDivider(tableLayout)
                        // Needs at least three entries in forecastTemp.days. A missing body, a
                        // missing list or a missing entry throws at the !! operator.
                        val days = intArrayOf(
                            forecastGeneralResponse?.forecastTemp?.days?.get(0)!!,
                            forecastGeneralResponse?.forecastTemp?.days?.get(1)!!,
                            forecastGeneralResponse?.forecastTemp?.days?.get(2)!!
                        )
                        // 1. Headers of table
                        var newRow: TableRow = buildHeadersTableTemp(tableLayout, days)
                        // Added before any area so that it stays the first row after the top
                        // divider.
                        tableLayout.addView(newRow)

                        // The table grows in this order: divider, area row, then a divider and a
                        // row for each station. The same order repeats for each area.
                        for (kv in forecastGeneralResponse!!.forecastTemp?.areas!!) {
                            // 2. Headers of area
                            createLineDivider(tableLayout)
                            newRow = buildHeadersAreaTemp(tableLayout, kv.name)
                            tableLayout.addView(newRow)

                            // 3. Data
                            for (station in kv.stations!!) {
                                createLineDivider(tableLayout)
                                // The array order is day 0, day 1, day 2, then precipitation. Each
                                // cell reads "from - to" only when both ends are present,
                                // otherwise "--". For example, from 18 and to 24 gives "18 - 24",
                                // while from 18 with to null gives "--".
                                newRow = buildTableTemp(
                                    tableLayout,
                                    station.name!!,
                                    arrayOf<String>(
                                        if (station.days?.get(0)?.value?.from != null && station.days?.get(
                                                0
                                            )?.value?.to != null
                                        ) "${station.days?.get(0)?.value?.from} - ${station.days?.get(0)?.value?.to}" else "--",
                                        if (station.days?.get(1)?.value?.from != null && station.days?.get(
                                                1
                                            )?.value?.to != null
                                        ) "${station.days?.get(1)?.value?.from} - ${station.days?.get(1)?.value?.to}" else "--",
                                        if (station.days?.get(2)?.value?.from != null && station.days?.get(
                                                2
                                            )?.value?.to != null
                                        ) "${station.days?.get(2)?.value?.from} - ${station.days?.get(2)?.value?.to}" else "--",
                                        if (station.precipitation?.from != null && station.precipitation?.to != null) "${station.precipitation?.from} - ${station.precipitation?.to}" else "--",
                                    )
                                )
                                tableLayout.addView(newRow)
                            }
                        }
                        // Closes the table with a divider under the last station row.
                        createLineDivider(tableLayout)
                    }
                }
            }
        }
    }

    private fun createLineDivider(tableLayout: TableLayout) {
        // The divider is a plain view added straight to the table. Its height of 4 in layout
        // params is in pixels, so it looks thinner on denser screens.
        val separatorRow = View(context)
        separatorRow.layoutParams =
            TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 4)
        separatorRow.setBackgroundColor(Color.BLACK)
        tableLayout.addView(separatorRow)
    }

    // Header row of the table
    private fun buildHeadersTableTemp(tableLayout: TableLayout, days: IntArray): TableRow {
        // Inflated with attachToRoot false so that it takes the table's layout params but is added
        // by the caller.
        val newRow =
            activity!!.layoutInflater.inflate(
                R.layout.row_table_temp,
                tableLayout, false
            ) as TableRow

        val tvHeader = newRow.findViewById<TextView>(R.id.tvHeader)
        val tvDate1 = newRow.findViewById<TextView>(R.id.tvDate1)
        val tvDate2 = newRow.findViewById<TextView>(R.id.tvDate2)
        val tvDate3 = newRow.findViewById<TextView>(R.id.tvDate3)
        val tvDate4 = newRow.findViewById<TextView>(R.id.tvDate4)

        tvHeader.setTypeface(null, Typeface.BOLD)
        tvDate1.setTypeface(null, Typeface.BOLD)
        tvDate2.setTypeface(null, Typeface.BOLD)
        tvDate3.setTypeface(null, Typeface.BOLD)
        tvDate4.setTypeface(null, Typeface.BOLD)

        // The row and all five cells get the same colour, so no gaps show between the cells.
        newRow.setBackgroundColor(Color.parseColor("#17993f"))
        tvHeader.setBackgroundColor(Color.parseColor("#17993f"))
        tvDate1.setBackgroundColor(Color.parseColor("#17993f"))
        tvDate2.setBackgroundColor(Color.parseColor("#17993f"))
        tvDate3.setBackgroundColor(Color.parseColor("#17993f"))
        tvDate4.setBackgroundColor(Color.parseColor("#17993f"))

        // Date
        val sdf = SimpleDateFormat("dd/MM")
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, 0)
        sdf.format(cal.time)

        tvHeader.text = "איזור"
        // The columns run in reverse. tvDate4 holds the first day, matching buildTableTemp, which
        // puts data[0] in tvDate4. For example, days [3, 4, 5] shows day 3 in tvDate4, day 4 in
        // tvDate3 and day 5 in tvDate2.
        tvDate4.text = convertIntToDay(days[0])
        tvDate3.text = convertIntToDay(days[1])
        tvDate2.text = convertIntToDay(days[2])
        // tvDate1 is the precipitation column, matching data[3] in buildTableTemp.
        tvDate1.text = "משקעים"

        return newRow
    }

    // Header row of an area
    private fun buildHeadersAreaTemp(tableLayout: TableLayout, areaName: String?): TableRow {
        // Uses the same row layout as the header and station rows, so all columns line up.
        val newRow = activity!!.layoutInflater.inflate(
            R.layout.row_table_temp, tableLayout, false
        ) as TableRow

        val tvHeader = newRow.findViewById<TextView>(R.id.tvHeader)
        val tvDate1 = newRow.findViewById<TextView>(R.id.tvDate1)
        val tvDate2 = newRow.findViewById<TextView>(R.id.tvDate2)
        val tvDate3 = newRow.findViewById<TextView>(R.id.tvDate3)
        val tvDate4 = newRow.findViewById<TextView>(R.id.tvDate4)

        newRow.setBackgroundColor(Color.parseColor("#ded7d7"))
        tvHeader.setBackgroundColor(Color.parseColor("#ded7d7"))
        tvDate1.setBackgroundColor(Color.parseColor("#ded7d7"))
        tvDate2.setBackgroundColor(Color.parseColor("#ded7d7"))
        tvDate3.setBackgroundColor(Color.parseColor("#ded7d7"))
        tvDate4.setBackgroundColor(Color.parseColor("#ded7d7"))

        val lineDivider1 = newRow.findViewById<View>(R.id.line_divider_1)
        val lineDivider2 = newRow.findViewById<View>(R.id.line_divider_2)
        val lineDivider3 = newRow.findViewById<View>(R.id.line_divider_3)
        val lineDivider4 = newRow.findViewById<View>(R.id.line_divider_4)

        // INVISIBLE keeps the space each divider takes. The cell widths therefore stay the same as
        // in the other rows.
        lineDivider1.visibility = View.INVISIBLE
        lineDivider2.visibility = View.INVISIBLE
        lineDivider3.visibility = View.INVISIBLE
        lineDivider4.visibility = View.INVISIBLE

        tvHeader.text = areaName

        // Define font size of text by screen density
        val density = resources.displayMetrics.density
        // Only densities of exactly 0.75 and 1.0 get a 9 sp area name. Every other density keeps
        // the size set in the row layout.
        when (density) {
            0.75f, 1.0f -> {
                tvHeader.textSize = 9.0F
            }
        }
        // The value cells are blanked so that the area row shows only its name.
        tvDate4.text = ""
        tvDate3.text = ""
        tvDate2.text = ""
        tvDate1.text = ""

        return newRow
    }

    // For table with data
    private fun buildTableTemp(
        tableLayout: TableLayout,
        areas: String,
        data: Array<String>
    ): TableRow {
        // Each station gets its own freshly inflated row, so no views are shared between rows.
        val newRow = activity!!.layoutInflater.inflate(
            R.layout.row_table_temp,
            tableLayout, false
        ) as TableRow

        val tvHeader = newRow.findViewById<TextView>(R.id.tvHeader)
        val tvDate1 = newRow.findViewById<TextView>(R.id.tvDate1)
        val tvDate2 = newRow.findViewById<TextView>(R.id.tvDate2)
        val tvDate3 = newRow.findViewById<TextView>(R.id.tvDate3)
        val tvDate4 = newRow.findViewById<TextView>(R.id.tvDate4)

        tvHeader.setTypeface(null, Typeface.BOLD)

        // "Haifa (Port)" becomes "Haifa " and "Port)", shown as "Haifa \n(Port)". Any text after a
        // second "(" is dropped. A name without "(" is shown as it is.
        val header = areas.split("(")
        // header[1] keeps its closing ")", so only the opening bracket has to be put back.
        tvHeader.text = if (header.size > 1) "${header[0]}\n(${header[1]}" else areas
        tvDate2.text = data[2] // third day
        tvDate3.text = data[1] // second day
        tvDate4.text = data[0] // first day
        tvDate1.text = data[3] // precipitation

        return newRow
    }

    /**
     * Maps 0 to 6 to a weekday name and any other value to "Nothing". The value comes straight
     * from forecastTemp.days.
     */
    private fun convertIntToDay(numOfDay: Int): String {
        return when (numOfDay) {
            0 -> "ראשון"
            1 -> "שני"
            2 -> "שלישי"
            3 -> "רביעי"
            4 -> "חמישי"
            5 -> "שישי"
            6 -> "שבת"
            else -> "Nothing"
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Fragments are rebuilt through their no-argument constructor, so values are passed in the
         * arguments bundle. This bundle is what onCreate reads back.
         */
        fun newInstance(param1: String?, param2: String?): PredictTempForecastFragment {
            val fragment = PredictTempForecastFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
