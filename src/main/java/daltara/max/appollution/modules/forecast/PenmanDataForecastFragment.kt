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
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * A [Fragment] showing the Penman evaporation forecast table.
 */
class PenmanDataForecastFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var mParam1: String? = null
    private var mParam2: String? = null

    private lateinit var forecastApi: ForecastApi
    public var forecastGeneralResponse: ForecastGeneralResponse? = null
    /**
     * Limit in milliseconds for the forecast request, here 20 seconds.
     */
    val loginRequestTimeLimit = 20000L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val v = inflater.inflate(R.layout.fragment_penman_data_forecast, container, false)
        val table: TableLayout? = v.findViewById(R.id.penman_table)
        getDataFromApi(table)

        return v
    }

    private fun getDataFromApi(tableLayout: TableLayout?) {
        //Retrofit and Call ForecastApi
        val authToken: String = "ApiToken " + getString(R.string.DB_User)
        val authSource: String = getString(R.string.DB_Source)
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            // attach the api token and the data source to every request
            val request = chain.request().newBuilder()
                .addHeader("Authorization", authToken)
                .addHeader("Source", authSource)
                .build()
            chain.proceed(request)
        }.build()
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        forecastApi = retrofit.create(ForecastApi::class.java)

        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // Without the table view, no request is made at all.
            if (tableLayout != null) getForecastData(tableLayout)
        }
    }

     suspend fun getForecastData(tableLayout: TableLayout) {
        withContext(Dispatchers.IO){
        var response: Response<ForecastGeneralResponse>? = null
        try {
            // If the limit passes, the timeout exception is caught below. Response then stays null
            // and the table is left empty.
            withTimeout(loginRequestTimeLimit) {
                response = forecastApi.getLatestPublishForecast()
            }
        } catch (e: TimeoutCancellationException) {
            // timed out: keep whatever response arrived
        } catch (e: Throwable) {
            // Any other failure (no server, a reply that does not parse) leaves response null too,
            // so nothing is drawn.
        }
        response?.run {
            if (isSuccessful) {
                // The table is built on the UI thread, since views may only be touched there.
                // Nothing is drawn if the fragment is no longer attached when the response arrives
                // or when the UI thread gets to it.
                forecastGeneralResponse = response!!.body()

                //call to update UI
                 activity?.runOnUiThread(java.lang.Runnable {
                     if (!isAdded) return@Runnable

                     //Start Filling the table
                     //firstly fill headers and divider
                     createLineDivider(tableLayout)
                     // Throws if the body, forecastEvaporation or daysDates is missing.
                     val dates = forecastGeneralResponse?.forecastEvaporation?.daysDates!!
                     val rowHeaders = buildHeadersTablePenman(tableLayout, dates)
                     tableLayout.addView(rowHeaders)
                     createLineDivider(tableLayout)

                     //Secondly fill the areas and their values
                     val listAreas = forecastGeneralResponse!!.forecastEvaporation?.areas!!
                     listAreas.forEach {
                         // Each area must carry a name; a null one throws.
                         val area = it.forecastEvaporationArea!!
                         val areaValues = it.values
                         // Values at indices 0..3 must exist, or get throws. A missing or null
                         // value at a present index shows as "--".
                         val areaValueD4 = if(areaValues?.get(0)?.value != null) areaValues?.get(0)?.value.toString() else "--"
                         val areaValueD3 = if(areaValues?.get(1)?.value != null) areaValues?.get(1)?.value.toString() else "--"
                         val areaValueD2 = if(areaValues?.get(2)?.value != null) areaValues?.get(2)?.value.toString() else "--"
                         val areaValueD1 = if(areaValues?.get(3)?.value != null) areaValues?.get(3)?.value.toString() else "--"

                         // Each row's array runs from day 4 to day 1, because values index 0 goes
                         // first. buildTablePenman then reverses it, so a response [a, b, c, d]
                         // shows d under tvDate1 and a under tvDate4, matching the header's
                         // dates[3]..dates[0].
                         val finalValues = arrayOf(areaValueD4, areaValueD3, areaValueD2, areaValueD1)
                         val rowTemp = buildTablePenman(tableLayout, area, finalValues)
                         tableLayout.addView(rowTemp)
                         createLineDivider(tableLayout)
                     }
                })

            }
        }
        }
    }

    fun createLineDivider(tableLayout: TableLayout){
        val line = View(context)
        // The divider is 4 pixels high and as wide as the table currently is.
        line.layoutParams = TableRow.LayoutParams(tableLayout.width, 4)
        line.setBackgroundColor(Color.BLACK)
        tableLayout.addView(line)
    }

        //  build headers of the table each column a single day and then 4 days total
        //  param: table to use, array of dates that indicates the headers
    fun buildHeadersTablePenman(tableLayout: TableLayout, dates :List<String>): TableRow {
        //inflate the row from the layout then manipulate the single elements
        val row = activity!!.layoutInflater.inflate(R.layout.row_table_penman, tableLayout, false) as TableRow
        val textHeaderStationName: TextView = row.findViewById(R.id.tvHeader)
        val textHeaderDate1: TextView = row.findViewById(R.id.tvDate1)
        val textHeaderDate2: TextView = row.findViewById(R.id.tvDate2)
        val textHeaderDate3: TextView = row.findViewById(R.id.tvDate3)
        val textHeaderDate4: TextView = row.findViewById(R.id.tvDate4)

        //Bold
        textHeaderStationName.setTypeface(null, Typeface.BOLD)
        textHeaderDate1.setTypeface(null, Typeface.BOLD)
        textHeaderDate2.setTypeface(null, Typeface.BOLD)
        textHeaderDate3.setTypeface(null, Typeface.BOLD)
        textHeaderDate4.setTypeface(null, Typeface.BOLD)

        //Backgrounds green
        row.setBackgroundColor(Color.parseColor("#17993f"))
        textHeaderStationName.setBackgroundColor(Color.parseColor("#17993f"))
        textHeaderDate1.setBackgroundColor(Color.parseColor("#17993f"))
        textHeaderDate2.setBackgroundColor(Color.parseColor("#17993f"))
        textHeaderDate3.setBackgroundColor(Color.parseColor("#17993f"))
        textHeaderDate4.setBackgroundColor(Color.parseColor("#17993f"))

        //intialize the dates
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM")
        val date = Calendar.getInstance()
        date.add(Calendar.DATE, 0)
        var strD1 = dateFormat.format(date.time)
        textHeaderStationName.text = "אזור"
        date.add(Calendar.DATE, 0)
        // dates needs at least four entries. Columns are filled in reverse, so tvDate1 shows
        // dates[3] and tvDate4 shows dates[0].
        textHeaderDate1.text = convertDateTime(dates[3])
        textHeaderDate2.text = convertDateTime(dates[2])
        textHeaderDate3.text = convertDateTime(dates[1])
        textHeaderDate4.text = convertDateTime(dates[0])
        return row
    }

    private fun convertDateTime(date: String): StringBuilder {
        // input starts with yyyy-MM-dd, output is dd/MM
        val sb = StringBuilder()
        // Needs at least 10 characters. Characters 8-9 are the day and 5-6 the month, so
        // "yyyy-MM-dd..." becomes "dd/MM".
        sb.append(date.subSequence(8,10))
        sb.append("/")
        sb.append(date.subSequence(5,7))
        return sb
    }

    //Start prepare the table
    //  build each row of the table with data of each area
    //  param: row that we are building, (area : value)
    fun buildTablePenman(tableLayout: TableLayout,area: String, values: Array<String>): TableRow {
        //inflate the same headers' row from the layout then manipulate the single elements
        val row = activity!!.layoutInflater.inflate(R.layout.row_table_penman, tableLayout, false) as TableRow
        val textHeaderStationName: TextView = row.findViewById(R.id.tvHeader)
        val textHeaderDate1: TextView = row.findViewById(R.id.tvDate1)
        val textHeaderDate2: TextView = row.findViewById(R.id.tvDate2)
        val textHeaderDate3: TextView = row.findViewById(R.id.tvDate3)
        val textHeaderDate4: TextView = row.findViewById(R.id.tvDate4)

        //Bold
        textHeaderStationName.setTypeface(null, Typeface.BOLD)

        textHeaderStationName.text = area
        // The indices mirror the order built in getForecastData, so values line up with the header
        // dates.
        textHeaderDate1.text = values[3] //Day 1
        textHeaderDate2.text = values[2] //Day 2
        textHeaderDate3.text = values[1] //Day 3
        textHeaderDate4.text = values[0] //Day 4
        return row
    }


    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"


        /**
         * Both values go into the arguments bundle and are read back in onCreate, so they survive
         * the fragment being recreated.
         */
        fun newInstance(param1: String?, param2: String?) =
            PenmanDataForecastFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
