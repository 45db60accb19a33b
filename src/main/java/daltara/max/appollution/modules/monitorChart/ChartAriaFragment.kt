/*
 * Shows a chart of one forecast variable at a latitude and longitude, with the variable's unit
 * description in its title. onCreateView binds the views and reads the arguments into fields, then
 * starts a units request. Only after a successful units reply does getUnitsData rename the title
 * and start a second request, whose base URL is the widget's CallbackKey. getDataGraph then picks
 * one series from the JSON reply and draws it on the UI thread. Both requests run on the IO
 * dispatcher and share the argument fields, the 20-second timeout and the same two request
 * headers. The companion builds instances with these arguments and adds one to the back stack with
 * card-flip animations.
 */
package daltara.max.appollution.modules.monitorChart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.gson.JsonObject

import daltara.max.apiadapter.models.Units
import daltara.max.apiadapter.models.Widget
import daltara.max.appollution.R
import daltara.max.appollution.utils.chart.ChartUtil
import daltara.max.appollution.views.MyViews.ChartMarkerView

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

/**
 * The fragment has no refresh path: each view creation runs the units-then-graph chain once.
 */
class ChartAriaFragment : Fragment() {
    private var tvChartStationName: TextView? = null
    private var tvChartTimebase: TextView? = null
    private var tvChartMonUnitsLeft: TextView? = null
    private var tvChartMonUnitsRight: TextView? = null
    private var tvChartDate: TextView? = null
    private var llayoutChartDateTime: LinearLayout? = null
    private var btChartPrev: Button? = null
    private var btChartNext: Button? = null
    var progressBar: ProgressBar? = null
    private var tvChartTimeFrom: TextView? = null
    private var tvChartTimeTo: TextView? = null
    private var combinedChart: CombinedChart? = null
    /**
     * Assigned in getDataGraphFromApi just before the coroutine that reads it is launched, so it
     * is always set by the time getDataGraph uses it.
     */
    private lateinit var dataGraphApi: DataGraphApi
    private var dataGraphList: JsonObject? = null
    private lateinit var unitsapi: UnitsApi
    private var unitsList: List<Units>? = null
    /**
     * These defaults are used when the fragment has no arguments: an empty variable, coordinates
     * 0.0 and 0.0, and unit id 0.
     */
    private var variableValue = ""
    private var latValue = 0.00
    private var longValue = 0.00
    private var unitIDValue = 0
    /**
     * Timeout in milliseconds (20 seconds), shared by the units request and the graph request.
     */
    private val loginRequestTimeLimit: Long = 20000
    /**
     * Its text serves as the chart title, as the series label passed to ChartUtil, and as the
     * input to the PM25 renaming in getUnitsData.
     */
    internal var tvChartMonName: TextView? = null
    /**
     * Read as non-null later: for ChartType at chart time and for CallbackKey before the graph
     * request.
     */
    private var widget: Widget? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_monitor_chart, container, false)
        tvChartStationName = rootView.findViewById(R.id.tvChartStationName)
        tvChartStationName!!.text = getString(R.string.forecast_title_chart)
        tvChartTimebase = rootView.findViewById(R.id.tvChartTimebase)
        tvChartTimebase!!.visibility = View.GONE
        tvChartMonUnitsLeft = rootView.findViewById(R.id.tvChartMonUnitsLeft)
        tvChartMonUnitsRight = rootView.findViewById(R.id.tvChartMonUnitsRight)
        tvChartMonName = rootView.findViewById(R.id.tvChartMonName)
        // Both the title and variableValue fall back to "Index" when the key is missing, so the
        // title starts out as the variable name sent to the server.
        if (arguments != null) {
            tvChartMonName!!.text = requireArguments().getString(variable_KEY, "Index")
            variableValue = requireArguments().getString(variable_KEY, "Index")
            latValue = requireArguments().getDouble(latitude_KEY, 0.00)
            longValue = requireArguments().getDouble(longitude_KEY, 0.00)
            unitIDValue = requireArguments().getInt(UnitID_KEY, 0)
            // The widget travels as a Serializable, so its fields here are those of the copy
            // stored in the bundle.
            widget = requireArguments().getSerializable(widget_Key) as Widget
        }
        tvChartDate = rootView.findViewById(R.id.tvChartDate)
        tvChartDate!!.visibility = View.GONE
        tvChartTimeFrom = rootView.findViewById(R.id.tvChartTimeFrom)
        tvChartTimeFrom!!.text = "21/12/2021"
        tvChartTimeTo = rootView.findViewById(R.id.tvChartTimeTo)
        tvChartTimeTo!!.text = "23/12/2021"
        llayoutChartDateTime = rootView.findViewById(R.id.llayoutChartDateTime)
        combinedChart = rootView.findViewById(R.id.chart)
        btChartPrev = rootView.findViewById(R.id.btChartPrev)
        btChartPrev!!.visibility = View.GONE
        btChartNext = rootView.findViewById(R.id.btChartNext)
        btChartNext!!.visibility = View.GONE
        progressBar = rootView.findViewById(R.id.progressBar)
        progressBar!!.visibility = View.GONE
        // Returns the view at once; the title suffix and the chart arrive later from background
        // coroutines.
        getDataFromApi() // api get units
        return rootView
    }

    /**
     * Applies the shared ChartUtil setup under this fragment's TAG and attaches a marker view, so
     * touching a point shows its details; it returns the same chart instance.
     */
    private fun initCombinedChart(combinedChart: CombinedChart): CombinedChart {
        ChartUtil.initLineCombinedBarChart(TAG, combinedChart)
        val marker = ChartMarkerView(activity)
        marker.setChartView(combinedChart)
        combinedChart.marker = marker
        return combinedChart
    }

    /**
     * Builds a client for the graph service. Retrofit requires a base URL that ends in a slash, so
     * one is appended to callbackKey. The interceptor adds the same Authorization and
     * envi-data-source headers as the units client. Both values are read from resources once,
     * here.
     */
    private fun getDataGraphFromApi(callbackKey: String) {
        val authHeaderKey = getString(R.string.authHeader)
        val deviceSource = getString(R.string.DB_Source)
        val client =
            OkHttpClient.Builder()
                .addInterceptor(
                    Interceptor { chain ->
                        val original = chain.request()
                        val request = original.newBuilder()
                            .header(
                                "Authorization",
                                authHeaderKey
                            )
                            .header(
                                "envi-data-source",
                                deviceSource
                            )
                            .build()
                        chain.proceed(request)
                    }
                ).build()
        dataGraphApi = Retrofit.Builder()
            .baseUrl(callbackKey + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(DataGraphApi::class.java)
        // The scope is created for this call alone, not bound to the fragment's lifecycle; that is
        // why the UI steps check isAdded.
        CoroutineScope(Dispatchers.IO).launch { getDataGraph() }
    }

    /**
     * Fetches the graph JSON and, on success, configures and fills the chart. The expected shape
     * is data → timestamp → model → object, where that object holds values.single (the y values)
     * and times (one string per point).
     */
    private suspend fun getDataGraph() {
        withContext(Dispatchers.IO) {
            var response: Response<JsonObject>? = null
            try {
                // Sends the latitude, longitude and variable that were read from the arguments.
                withTimeout(loginRequestTimeLimit) { response = dataGraphApi.getDataGraph(latValue, longValue, variableValue) }
            } catch (Ex: TimeoutCancellationException) {
                // on timeout the response stays null and nothing is drawn
            } catch (e: Exception) {
                // No server, or a reply that does not parse: response stays null, as after a timeout.
            }
            finally {
                // Runs after the try or either catch, so this null check is the single gate: no
                // chart unless a successful reply arrived in time.
                if (response != null && response!!.isSuccessful) {
                    dataGraphList = response!!.body()

                    // Any of these keys missing or of the wrong JSON type makes the Gson accessors
                    // fail here, outside the try.
                    val obData = dataGraphList!!.getAsJsonObject("data")
                    var dataJsonFinalObject: JsonObject? = null
                    // Only the last model object of the last timestamp survives these loops, so
                    // exactly one series is drawn; an empty "data" object leaves
                    // dataJsonFinalObject null, and then nothing is drawn.
                    for (timestampKey in obData.keySet()) {
                        for (modelKey in obData.getAsJsonObject(timestampKey).keySet()) {
                            dataJsonFinalObject = obData.getAsJsonObject(
                                timestampKey
                            ).getAsJsonObject(modelKey)
                        }
                    }
                    // The parsed JSON is read on the IO thread, but every view change must happen
                    // on the UI thread, while the fragment is still attached.
                    if (dataJsonFinalObject != null) activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        initCombinedChart(combinedChart!!)
                        val valuesObject = dataJsonFinalObject!!.getAsJsonObject("values")
                        val actualValue = valuesObject.getAsJsonArray("single")
                        // The visible-value limit is tied to the number of points in this series.
                        combinedChart!!.setMaxVisibleValueCount(actualValue.size())
                        val legend: Legend = combinedChart!!.legend
                        legend.isWordWrapEnabled = true
                        legend.verticalAlignment =
                            Legend.LegendVerticalAlignment.BOTTOM
                        legend.horizontalAlignment =
                            Legend.LegendHorizontalAlignment.CENTER
                        legend.orientation = Legend.LegendOrientation.HORIZONTAL
                        legend.setDrawInside(false)
                        val rightAXIS: YAxis = combinedChart!!.axisRight
                        // Both y axes start at zero, so the scales on the two sides share a
                        // baseline.
                        rightAXIS.axisMinimum = 0f

                        val leftAXIS: YAxis = combinedChart!!.axisLeft
                        leftAXIS.axisMinimum = 0f

                        val xAxis: XAxis = combinedChart!!.xAxis
                        xAxis.position = XAxis.XAxisPosition.BOTTOM
                        // Starting at 0 with a step of 1 gives one axis position per point index,
                        // which the formatter below uses as an index into dateList.
                        xAxis.axisMinimum = 0f
                        xAxis.granularity = 1f

                        val data = CombinedData()
                        val actualValueScatter = ArrayList<Float>()
                        for (value in actualValue) {
                            actualValueScatter.add(value.asFloat)
                        }
                        // Only ChartType 0 adds line data; for any other type the CombinedData
                        // stays empty.
                        if (widget!!.ChartType == 0) {
                            data.setData(
                                ChartUtil.generateLineData(
                                    tvChartMonName!!.text.toString(), actualValueScatter))
                        }

                        var timestampValue = dataJsonFinalObject.getAsJsonArray("times")
                        val dateList = ArrayList<String>()
                        for (ts in timestampValue) {
                            // Format: "2020-06-04 10:00:00";
                            dateList.add(ts.asString)
                        }
                        // The first and last times set the range text in dd/MM/yyyy form. An empty
                        // times array makes first() throw.
                        tvChartTimeFrom!!.text =
                            convertDate(dateList.first())
                        tvChartTimeTo!!.text =
                            convertDate(dateList.last())
                        // The x value is truncated to an Int and used as an index into times. The
                        // lookup relies on the point at position i having x equal to i.
                        xAxis.valueFormatter =
                            IAxisValueFormatter { value, axis ->
                                convertDateTime(
                                    dateList[value.toInt()]
                                )
                            }
                        // Up to 24 labels, rotated 90 degrees because each "HH:mm dd/MM/yyyy"
                        // label is wide.
                        xAxis.labelCount = 24
                        // The extra 0.25 keeps the last point off the chart's right edge.
                        xAxis.axisMaximum = data.xMax + 0.25f
                        xAxis.labelRotationAngle = 90.0f
                        combinedChart!!.data = data
                        combinedChart!!.invalidate()
                    }
                }
            }
        }

    }

    /**
     * Rearranges a "yyyy-MM-dd HH:mm:ss" string by fixed positions: characters 11–15 give HH:mm,
     * 8–9 the day, 5–6 the month and 0–3 the year, so the result reads "HH:mm dd/MM/yyyy". A
     * string shorter than 16 characters throws.
     */
    private fun convertDateTime(daysDates: String): String {
        val formattedDate: String = daysDates.subSequence(11, 16)
            .toString() + " " + daysDates.subSequence(
                8, 10
            ) + "/" + daysDates.subSequence(
                5, 7
            ) + "/" + daysDates.subSequence(0, 4)
        return formattedDate
    }

    /**
     * Same fixed positions without the time, giving "dd/MM/yyyy". It needs at least 10 characters.
     */
    private fun convertDate(daysDates: String): String {
        val formattedDate: String = daysDates.subSequence(
            8, 10
        ).toString() + "/" + daysDates.subSequence(
            5, 7
        ) + "/" + daysDates.subSequence(0, 4)
        return formattedDate
    }

    /**
     * Builds the units client against the HostName resource with the same two headers, then
     * fetches the units on the IO dispatcher.
     */
    private fun getDataFromApi() {
        val authHeaderKey = getString(R.string.authHeader)
        val deviceSource = getString(R.string.DB_Source)
        val client =
            OkHttpClient.Builder()
                .addInterceptor(
                    Interceptor { chain ->
                        val original = chain.request()
                        val request = original.newBuilder()
                            .header(
                                "Authorization",
                                authHeaderKey
                            )
                            .header(
                                "envi-data-source",
                                deviceSource
                            )
                            .build()
                        chain.proceed(request)
                    }
                ).build()
        unitsapi = Retrofit.Builder()
            .baseUrl(getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(UnitsApi::class.java)
        CoroutineScope(Dispatchers.IO).launch { getUnitsData() }
    }
    /**
     * Looks up the description of unitIDValue and appends it to the title, then starts the graph
     * request.
     */
    private suspend fun getUnitsData() {  //Fetching Units Data from Server  GETUnits API Parsing
        withContext(Dispatchers.IO) {
            var response: Response<List<Units>>? = null
            try {
                withTimeout(loginRequestTimeLimit) { response = unitsapi.getUnits() }
            } catch (Ex: TimeoutCancellationException) {
                // on timeout the response stays null and nothing is loaded
            } catch (e: Exception) {
                // No server, or a reply that does not parse: response stays null, as after a timeout.
            }
            finally {
                if (response != null && response!!.isSuccessful) {
                    unitsList = response!!.body()
                    // Returns null when no unit matches the id or when no match has a non-empty
                    // description.
                    val desc = getDescriptionUnits(
                        unitsList!!,
                        unitIDValue
                    )
                    if (desc != null) {
                        activity?.runOnUiThread {
                            // PM25 and PM25_24H are shown as PM2.5 and PM2.5_24H, with the
                            // description after a space. For example, "PM25" with description "X"
                            // becomes "PM2.5 X", and "O3" becomes "O3 X". This post is queued
                            // before the graph request starts, so the chart's series label later
                            // reads the renamed text.
                            if (tvChartMonName!!.text.toString() == "PM25") tvChartMonName?.text =
                                "PM2.5 $desc" else if (tvChartMonName!!.text.toString() == "PM25_24H") tvChartMonName?.text =
                                "PM2.5_24H $desc" else tvChartMonName?.text =
                                tvChartMonName!!.text.toString() + " " + desc
                        }
                    } else {
                        // With no description only the PM renaming happens; any other name keeps
                        // its text unchanged.
                        activity?.runOnUiThread {
                            if (tvChartMonName!!.text.toString() == "PM25") tvChartMonName?.text =
                                "PM2.5" else if (tvChartMonName!!.text.toString() == "PM25_24H") tvChartMonName?.text =
                                "PM2.5_24H" else tvChartMonName?.text =
                                tvChartMonName!!.text.toString()
                        }
                    }
                    // The graph request starts only after a successful units response, so a units
                    // timeout or error means no chart is ever loaded; nor is it once the fragment is gone.
                    if (isAdded) getDataGraphFromApi(widget!!.CallbackKey!!) // api get data graph
                }
            }
        }

    }
    /**
     * Scans in list order and returns the first non-empty description whose id equals unitID. Null
     * ids, and null or empty descriptions, are skipped without ending the search, so a later entry
     * with the same id can still supply the text.
     */
    private fun getDescriptionUnits(unitsList: List<Units>, unitID: Int): String? {
        for (unit_details in unitsList) {
            if (unit_details.id == null) continue
            if (unit_details.id == unitID) {
                if (unit_details.description == null) continue
                if (unit_details.description!!.isNotEmpty()) {
                    return unit_details.description
                }
            }
        }
        return null
    }

    /**
     * TAG serves as both the ChartUtil setup tag and the back-stack entry name.
     */
    companion object {
        @JvmStatic
        val TAG: String = ChartAriaFragment::class.java.simpleName
        private const val variable_KEY = "variable"
        private const val latitude_KEY = "latitude"
        private const val longitude_KEY = "longitude"
        private const val UnitID_KEY = "UnitID"
        private const val widget_Key = "Widget"

        /**
         * Stores each argument under the key that onCreateView reads. Longitude comes before
         * latitude in the parameters, but each value goes under its own key, so the order does not
         * swap them.
         */
        fun newInstance(
            longitude: Double,
            latitude: Double,
            variable: String,
            unitID: Int,
            widget: Widget
        ): ChartAriaFragment {
            val fragment = ChartAriaFragment()
            val args = Bundle()
            args.putString(variable_KEY, variable)
            args.putDouble(longitude_KEY, longitude)
            args.putDouble(latitude_KEY, latitude)
            args.putInt(UnitID_KEY, unitID)
            args.putSerializable(widget_Key, widget)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates an instance with no arguments, so onCreateView keeps the field defaults and
         * widget stays null.
         */
        fun newInstance(): ChartAriaFragment {
            return ChartAriaFragment()
        }

        /**
         * Adds the chart over content_frame rather than replacing it, with card-flip animations
         * for entering, leaving and popping. It goes on the back stack under TAG, so the back
         * button removes it and shows the view below again.
         */
        fun showFragment(
            longitude: Double,
            latitude: Double,
            variable: String,
            unitID: Int,
            widget: Widget,
            fragmentManager: FragmentManager
        ) {
            fragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.animator.card_flip_right_in,
                    R.animator.card_flip_right_out,
                    R.animator.card_flip_left_in,
                    R.animator.card_flip_left_out
                )
                .add(
                    R.id.content_frame,
                    newInstance(longitude, latitude, variable, unitID, widget)).addToBackStack(TAG)
                .commit()
        }
    }
}
