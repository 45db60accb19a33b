/*
 * Draws one pollutant of one station on a combined chart, either as index values or as raw monitor
 * readings, for a date the user can step or pick. newInstance packs the station, draw mode,
 * pollutant id and index flag into the arguments, and onCreate unpacks them into shared fields.
 * calendarForChartRequests holds the requested date and is shared by every date handler. Each date
 * change calls getIndexDaily, which fetches on IO, then on Main refreshes the labels with
 * buildGeneralInformationViews and updateDateTimeRangesForChart and draws with buildGraph. Rx
 * subscriptions are created in onCreateView and unsubscribed in onStop.
 */
package daltara.max.appollution.modules.monitorChart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.android.datetimepicker.date.DatePickerDialog
import com.appeaser.sublimepickerlibrary.SublimePicker
import com.github.mikephil.charting.charts.CombinedChart

import daltara.max.apiadapter.data.repositories.BlockingEnvistaDataManager
import daltara.max.apiadapter.models.Data
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.MonitorValue
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.utils.DateUtils
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.data.DataManager
import daltara.max.appollution.models.DrawMapMode
import daltara.max.appollution.models.PollutantModeDrawMap
import daltara.max.appollution.modules.DateTimeSublimePickerDialogFragment
import daltara.max.appollution.modules.map.MapBaseActivity
import daltara.max.appollution.utils.ConstAppollution
import daltara.max.appollution.utils.DateUtil
import daltara.max.appollution.utils.LanguageUtils
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.utils.chart.ChartUtil
import daltara.max.appollution.views.MyViews.ChartMarkerView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import rx.Observable
import rx.Subscriber
import rx.subscriptions.CompositeSubscription

/**
 * Also serves as the listener for both date pickers, so any picked date reaches getIndexDaily
 * through onDateSet or onDateTimePickerSet.
 */
class ChartIndexFragment : androidx.fragment.app.Fragment(), DatePickerDialog.OnDateSetListener,
        DateTimeSublimePickerDialogFragment.OnDateTimePickerSetListener {

    internal var pollutantModeDrawMap: PollutantModeDrawMap? = null
    /**
     * Stays 0 when the fragment has no arguments; it selects both the monitor and the index entry
     * that are shown.
     */
    internal var pollutantId: Int = 0
    /**
     * onCreate overwrites this with Bundle.getBoolean, which yields false when the key is absent,
     * so the true default only holds without arguments.
     */
    internal var isIndex: Boolean = true
    internal var tvChartStationName: TextView? = null
    internal var tvChartTimebase: TextView? = null
    internal var tvChartMonUnitsLeft: TextView? = null
    internal var tvChartMonUnitsRight: TextView? = null
    internal var tvChartMonName: TextView? = null
    internal var tvChartDate: TextView? = null
    internal var tvChartTimeFrom: TextView? = null
    internal var tvChartTimeTo: TextView? = null
    internal var btChartPrev: Button? = null
    internal var btChartNext: Button? = null
    internal var llayoutChartDateTime: LinearLayout? = null
    var progressBar: ProgressBar? = null
    private var combinedChart: CombinedChart? = null
    /**
     * Either the station's monitor for pollutantId or, when the station has none, a blank Monitor
     * that carries only that pollutantId.
     */
    private var monitorGlobal: Monitor? = null
    private var stationGlobal: Station? = null
    /**
     * The date every request and label is based on: next/prev shift it in place, and the pickers
     * replace the object.
     */
    private var calendarForChartRequests = Calendar.getInstance()

    private var rxSubscriptions: CompositeSubscription? = null
    private var stationDailyIndexObservable: Observable<Station>? = null
    private var viewModel: ChartIndexViewModel? = null
    /**
     * Assigned in initViews and read by setOnDatesClickListeners, so initViews must run first or
     * the access throws UninitializedPropertyAccessException.
     */
    private lateinit var onDateTimesClickListener: View.OnClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.e("savedInstanceState:$savedInstanceState")
        // The instance is kept across configuration changes, so fields such as the station and the
        // request date survive a rotation.
        retainInstance = true
        setHasOptionsMenu(true)
        val intentArguments = arguments
        if (intentArguments != null) {
            // Absent ids fall back to InvalidValue, which then selects the virtual station below.
            val stationId = intentArguments.getInt(STATION_ID_KEY, ConstAppollution.InvalidValue.toInt())
            stationGlobal = intentArguments.getParcelable(STATION_KEY)
            pollutantModeDrawMap = intentArguments.getParcelable(PollutantModeDrawMap_KEY)
            pollutantId = intentArguments.getInt(PollutantId_KEY)
            isIndex = intentArguments.getBoolean(IsIndex_KEY)

            // newInstance stores a station with the invalid id in the DataManager singleton, and
            // here that instance replaces the parceled copy.
            if (stationId == ConstAppollution.InvalidValue.toInt()) {
                stationGlobal = DataManager.getInstanceUsingDoubleLocking().virtualStation
            }
            monitorGlobal = stationGlobal?.getMonitorByPollutantId(pollutantId)

            // With no monitor on the station a placeholder is made, so later code that reads
            // pollutantId from monitorGlobal still works.
            if (monitorGlobal == null) {
                monitorGlobal = Monitor()
                monitorGlobal!!.pollutantId = pollutantId
            }

            if (pollutantModeDrawMap?.drawMapMode === DrawMapMode.Forecast) {
                if (BuildConfig.FLAVOR == "IsraelFloods") {
                }
            }
        }

        // Only a fresh creation seeds the date from the monitor's latest value; a recreated
        // fragment keeps its own calendar.
        if (savedInstanceState == null) {
            calendarForChartRequests = Calendar.getInstance()
            val monitorLatestValue = monitorGlobal?.monitorLatestValue
            if (monitorLatestValue != null) {
                val date = monitorLatestValue.date
                if (date != null) {
                    calendarForChartRequests.time = date
                    // A latest value that DateUtils reports as end of day is moved 10 seconds
                    // earlier, so the request date is no longer on that boundary.
                    if (DateUtils.isEndOfDay(calendarForChartRequests)) {
                        calendarForChartRequests.add(Calendar.SECOND, -10)
                    }
                }
            }
        }

        // The fetch starts before the view exists; the views are touched only after the IO work is
        // awaited.
        getIndexDaily()

    }//end of onCreate()

    /**
     * initViews must precede buildGeneralInformationViews, which writes into the views it finds
     * and attaches their listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_monitor_chart, container, false)
        // A fresh CompositeSubscription is needed because onStop unsubscribes the previous one,
        // and an unsubscribed composite cannot be reused.
        rxSubscriptions = CompositeSubscription()
        initViews(rootView)
        buildGeneralInformationViews()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.e("savedInstanceState:$savedInstanceState")
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        LogUtil.i("")
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // a MapBaseActivity.
        val activity = activity as MapBaseActivity
        val mNavigationDrawerFragment = activity.mNavigationDrawerFragment

        // Adjust the action items only while the nav drawer is closed
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            menu.findItem(R.id.menu_Wind).isVisible = false
            menu.findItem(R.id.menu_StationFav).isVisible = false
            menu.findItem(R.id.menu_MyStations).isEnabled = true
            menu.findItem(R.id.menu_List).isEnabled = true
            menu.findItem(R.id.menu_Map).isEnabled = true
            menu.findItem(R.id.menu_Reports).isEnabled = true
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * RxJava 1 unsubscribes every held subscription and marks the composite as done, so later
     * additions are cancelled at once until onCreateView makes a new one.
     */
    override fun onStop() {
        LogUtil.e("")
        if (rxSubscriptions != null) {
            rxSubscriptions!!.unsubscribe()
            rxSubscriptions!!.clear()
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Binds every label, the chart, the buttons and the spinner, then builds one click listener
     * that dispatches on the clicked view's id.
     */
    private fun initViews(rootView: View) {
        tvChartStationName = rootView.findViewById(R.id.tvChartStationName)
        tvChartTimebase = rootView.findViewById(R.id.tvChartTimebase)
        tvChartMonUnitsLeft = rootView.findViewById(R.id.tvChartMonUnitsLeft)
        tvChartMonUnitsRight = rootView.findViewById(R.id.tvChartMonUnitsRight)
        tvChartMonName = rootView.findViewById(R.id.tvChartMonName)
        tvChartDate = rootView.findViewById(R.id.tvChartDate)
        tvChartTimeFrom = rootView.findViewById(R.id.tvChartTimeFrom)
        tvChartTimeTo = rootView.findViewById(R.id.tvChartTimeTo)
        llayoutChartDateTime = rootView.findViewById(R.id.llayoutChartDateTime)
        combinedChart = rootView.findViewById(R.id.chart)
        btChartPrev = rootView.findViewById(R.id.btChartPrev)
        btChartNext = rootView.findViewById(R.id.btChartNext)
        progressBar = rootView.findViewById(R.id.progressBar)

        onDateTimesClickListener = View.OnClickListener { v ->
            when (v.id) {
                // Example: with a time base under 1440 on 5 May the request moves to 6 May;
                // otherwise it moves to 5 June. A null station throws here because of the non-null
                // assertion.
                R.id.btChartNext -> {
                    // Below a daily time base step by day, otherwise by month
                    if (stationGlobal?.getTimeBase(false)!! < 1440) {
                        calendarForChartRequests!!.add(Calendar.DATE, 1)
                    } else {
                        calendarForChartRequests!!.add(Calendar.MONTH, 1)
                    }
                    getIndexDaily()
                }
                // Mirrors the next button: one day back for sub-daily time bases, one month back
                // otherwise, then a refetch.
                R.id.btChartPrev -> {
                    if (stationGlobal?.getTimeBase(false)!! < 1440) {
                        DateUtil.calendarToString(calendarForChartRequests, "dd/MM HH:mm")
                        calendarForChartRequests!!.add(Calendar.DATE, -1)
                    } else {
                        calendarForChartRequests!!.add(Calendar.MONTH, -1)
                    }
                    getIndexDaily()
                }
                // Opens the picker on the current request date; the chosen value returns through
                // onDateTimePickerSet.
                R.id.llayoutChartDateTime -> DateTimeSublimePickerDialogFragment.show(fragmentManager!!, calendarForChartRequests!!, this@ChartIndexFragment)
            }
        }
    }

    /**
     * Called on every label refresh; setting the same listener again just replaces it.
     */
    private fun setOnDatesClickListeners() {
        btChartNext?.setOnClickListener(onDateTimesClickListener)
        btChartPrev?.setOnClickListener(onDateTimesClickListener)
        llayoutChartDateTime?.setOnClickListener(onDateTimesClickListener)
    }

    override fun onDateTimePickerSet(view: SublimePicker, calendar: Calendar) {
        // The picker's Calendar object itself becomes the request calendar.
        calendarForChartRequests = calendar
        getIndexDaily()
    }

    override fun onDateSet(dialog: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only year, month and day are set, so the current time of day is kept; monthOfYear is
        // zero-based like Calendar.MONTH.
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)

        calendarForChartRequests = calendar
        LogUtil.e("DatePickerDialog : onDateSet:$dayOfMonth/$monthOfYear+1/$year")
        getIndexDaily()
    }

    /**
     * Shows the spinner, then clears and fetches the station's daily index on IO. After await it
     * continues on Main, while the fragment is attached, to rebuild the labels and the chart.
     * buildGraph hides the spinner.
     */
    private fun getIndexDaily() {
        GlobalScope.launch(Dispatchers.Main) {
            progressBar?.visibility = View.VISIBLE

            async(Dispatchers.IO) {
                // Old values are cleared first so nothing from the previous date can remain after
                // the new fetch.
                Station.clearMonitorsValuesList(stationGlobal)
                // The call blocks, which is why it runs on IO; its return value is ignored and the
                // data drawn next is read back from stationGlobal.
                BlockingEnvistaDataManager.getStationDailyIndex(stationGlobal!!, calendarForChartRequests!!.time)
            }.await()
            // Nothing is shown once the fragment is gone (Back while the fetch ran).
            if (!isAdded) return@launch

            buildGeneralInformationViews()
            // In raw mode, or with no index data, an empty list is used, so
            // updateDateTimeRangesForChart takes its empty branch and shows only the date.
            val listMonitorValuesIndexToShow = (if (isIndex) stationGlobal?.indexDataSet?.convertIndexToListMonitorValues(pollutantId) else null) ?: ArrayList()
            LogUtil.d("ChartData: $listMonitorValuesIndexToShow")
            updateDateTimeRangesForChart(listMonitorValuesIndexToShow)

            // buildGraph recomputes the ranges from monitorGlobal's list and hides the spinner.
            buildGraph()
            LogUtil.e(stationGlobal.toString())
        }
    }

    /**
     * Fills in the station name, the series title, the time base and the unit labels, then
     * attaches the date listeners and shows a blank time range until data arrives.
     */
    private fun buildGeneralInformationViews() {
        tvChartStationName?.text = stationGlobal?.name
        if (isIndex) {
            // Without an index entry for the pollutant, the title comes from the matching monitor;
            // for example, a monitor named NO2 yields the index string followed by "(NO2)".
            if (stationGlobal?.getIndexByPollutantId(pollutantId) == null) {
                for (monitor in stationGlobal?.monitors!!) {
                    if (pollutantId == monitor.pollutantId) {
                        // The monitor name "PM25" is shown as "PM2.5"; every other name is shown
                        // unchanged.
                        if (monitor.name == "PM25") {
                            val monName = getString(R.string.index) + "(" + "PM2.5" + ")"
                            tvChartMonName?.text = monName
                            tvChartMonUnitsRight?.text = monName
                            tvChartMonUnitsLeft?.text = monName
                        } else {
                            val monName = getString(R.string.index) + "(" + monitor.name + ")"
                            tvChartMonName?.text = monName
                            tvChartMonUnitsRight?.text = monName
                            tvChartMonUnitsLeft?.text = monName
                        }
                    }
                }

                // Uses the station time base from getTimeBase(true), while the else branch uses
                // the index entry's own indexTimeBase.
                tvChartTimebase?.text = "{" + getString(R.string.timebase) + LanguageUtils.timeBaseFriendlyString(stationGlobal?.getTimeBase(true)) + "}"
            } else {
                val monName = getString(R.string.index) + "(" + stationGlobal?.getIndexByPollutantId(pollutantId)?.pollutantName + ")"
                tvChartMonName?.text = monName
                tvChartMonUnitsRight?.text = monName
                tvChartMonUnitsLeft?.text = monName
                tvChartTimebase?.text = "{" + getString(R.string.timebase) + LanguageUtils.timeBaseFriendlyString(stationGlobal?.getIndexByPollutantId(pollutantId)?.indexTimeBase) + "}"
            }
        } else {
            // Raw mode shows the monitor's name and units, and takes the time base from
            // getTimeBase(false).
            tvChartMonName?.text = monitorGlobal?.name
            tvChartTimebase?.text = "{" + getString(R.string.timebase) + LanguageUtils.timeBaseFriendlyString(stationGlobal?.getTimeBase(false)) + "}"
            tvChartMonUnitsRight?.text = monitorGlobal?.unitsWithBrackets
            tvChartMonUnitsLeft?.text = monitorGlobal?.unitsWithBrackets
        }

        // Both unit labels take the dataset color for the monitor's pollutant, so the labels match
        // the plotted series.
        tvChartMonUnitsRight?.setTextColor(Color.parseColor(ChartUtil.getColorForDatasetChart(monitorGlobal?.pollutantId)))
        tvChartMonUnitsLeft?.setTextColor(Color.parseColor(ChartUtil.getColorForDatasetChart(monitorGlobal?.pollutantId!!)))
        setOnDatesClickListeners()
        // Passing null takes the empty branch: the from/to times are blanked and only the date is
        // shown.
        updateDateTimeRangesForChart(null)
    }

    private fun updateDateTimeRangesForChart(monitorValuesLists: List<MonitorValue>?) {
        // The next button is hidden only on today's date and only outside forecast mode.
        val isToday = DateUtil.isSameDay(calendarForChartRequests, Calendar.getInstance())

        if (isToday) {
            if (pollutantModeDrawMap?.drawMapMode === DrawMapMode.Forecast) {
                //Handle Date Next button for Forecast mode
                btChartNext?.visibility = View.VISIBLE
            } else {
                btChartNext?.visibility = View.GONE
            }
        } else {
            btChartNext?.visibility = View.VISIBLE
        }

        // The first and last entries are used as the ends of the range, so the list is expected to
        // be in time order.
        if (monitorValuesLists != null && monitorValuesLists.isNotEmpty()) {
            // In forecast mode each end shows its full date and time, with the space turned into a
            // line break so they stack; the date label and both step buttons are hidden.
            if (pollutantModeDrawMap?.drawMapMode === DrawMapMode.Forecast) {
                tvChartDate?.visibility = View.GONE
                var s = DateUtil.dateToString(monitorValuesLists[0].date, DateUtil.FormatTypeDateTime)
                s = s.replace(" ", "\n")
                tvChartTimeFrom?.text = s
                tvChartTimeFrom?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                s = DateUtil.dateToString(monitorValuesLists[monitorValuesLists.size - 1].date, DateUtil.FormatTypeDateTime)
                s = s.replace(" ", "\n")
                tvChartTimeTo?.text = s
                tvChartTimeTo?.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                btChartNext?.visibility = View.GONE
                btChartPrev?.visibility = View.GONE
            } else if (stationGlobal?.getTimeBase(false)!! < 1440) {
                val dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                tvChartDate?.text = dateFormatter.format(calendarForChartRequests!!.time)
                tvChartDate?.text = dateFormatter.format(calendarForChartRequests!!.time)
                tvChartTimeFrom?.text = DateUtil.dateToString(monitorValuesLists[0].date, "HH:mm")
                tvChartTimeFrom?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                tvChartTimeTo?.text = DateUtil.dateToString(monitorValuesLists[monitorValuesLists.size - 1].date, "HH:mm")
                tvChartTimeTo?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            } else {
                // Monthly view: the month name and year, e.g. "May 2024", with the first and last
                // day numbers as the ends.
                val dateFormatter = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                tvChartDate?.text = dateFormatter.format(calendarForChartRequests!!.time)
                tvChartDate?.text = dateFormatter.format(calendarForChartRequests!!.time)
                tvChartTimeFrom?.text = DateUtil.dateToString(monitorValuesLists[0].date, "dd")
                tvChartTimeFrom?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                tvChartTimeTo?.text = DateUtil.dateToString(monitorValuesLists[monitorValuesLists.size - 1].date, "dd")
                tvChartTimeTo?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
        } else {
            // A single space blanks the time labels without changing their contents to empty.
            tvChartTimeFrom?.text = " "
            tvChartTimeTo?.text = " "
            if (stationGlobal?.getTimeBase(false)!! < 1440) {
                val dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                tvChartDate?.text = dateFormatter.format(calendarForChartRequests!!.time)
            } else {
                val dateFormatter = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                tvChartDate?.text = dateFormatter.format(calendarForChartRequests!!.time)
            }
        }//end else
    }


    /**
     * Hides the spinner first, then draws either the index series or, in raw mode, requests
     * readings whose callbacks draw the chart.
     */
    private fun buildGraph() {
        progressBar?.visibility = View.GONE

        if (isIndex) {
            if (monitorGlobal != null) {
                // Index data is turned into monitor values and stored on monitorGlobal, so the
                // range labels and the chart read the same list.
                val listMonitorValuesIndex = stationGlobal?.indexDataSet?.convertIndexToListMonitorValues(pollutantId)
                monitorGlobal!!.monitorValuesList = listMonitorValuesIndex
            }

            updateDateTimeRangesForChart(monitorGlobal?.monitorValuesList)

            initCombinedChart(combinedChart!!)
            // The clone carries a fixed pollutantId for the chart call, while monitorGlobal keeps
            // its own id.
            val monitorPollutantThatNotExistOnMonitorsList = monitorGlobal?.clone()!!
            monitorPollutantThatNotExistOnMonitorsList.pollutantId = 321

            ChartUtil.setMyData("FragmentMonitorChart", combinedChart, stationGlobal, monitorPollutantThatNotExistOnMonitorsList, null)

            // Both value lists are emptied after drawing, so the next chart depends entirely on a
            // new fetch.
            monitorGlobal?.clearMonitorsValuesList()
            monitorPollutantThatNotExistOnMonitorsList.clearMonitorsValuesList()
        } else {
            // The received data is drawn on the UI thread
            if (stationGlobal?.getTimeBase(false)!! < 1440) {
                // The callback searches the station's monitors for the one on monitorGlobal's
                // channel, draws it and stops at the first match.
                val dataDailyReceivedListener = Data.DataDailyReceivedListener {
                    // If the fragment has lost its activity, activity is null and nothing is
                    // drawn.
                    activity?.runOnUiThread {
                        for (monitor in stationGlobal?.monitors!!) {
                            if (monitor.channelId == monitorGlobal?.channelId) {
                                updateDateTimeRangesForChart(monitor.monitorValuesList)
                                initCombinedChart(combinedChart!!)
                                ChartUtil.setMyData("FragmentMonitorChart", combinedChart, stationGlobal, monitor, null)
                                break
                            }
                        }
                    }
                }
                // Sub-daily data is requested for the request date using the station's time base.
                stationGlobal?.data?.getDataDailyAverageByChannelId(monitorGlobal, calendarForChartRequests!!.time, stationGlobal?.getTimeBase(false), dataDailyReceivedListener)
            } else {
                // The monthly callback does not break, so every monitor on the matching channel
                // redraws the chart and the last one is left on screen.
                stationGlobal?.data?.getMonthly(calendarForChartRequests!!.time, Data.DataDailyReceivedListener {
                    activity?.runOnUiThread {
                        for (monitor in stationGlobal?.monitors!!) {
                            if (monitor.channelId == monitorGlobal?.channelId) {
                                updateDateTimeRangesForChart(monitor.monitorValuesList)
                                initCombinedChart(combinedChart!!)
                                ChartUtil.setMyData("FragmentMonitorChart", combinedChart, stationGlobal, monitor, null)
                            }
                        }
                    }
                })
            }
        }
    }//end of buildGraph

    /**
     * Applies the shared line/bar setup and attaches a marker view bound to this chart; it runs
     * before each setMyData call so each draw starts from the same setup.
     */
    private fun initCombinedChart(combinedChart: CombinedChart): CombinedChart {
        ChartUtil.initLineCombinedBarChart("FragmentMonitorChart", combinedChart)
        val markerView = ChartMarkerView(activity)
        markerView.setChartView(combinedChart)
        combinedChart.marker = markerView

        return combinedChart
    }

    /**
     * Only logs completion, errors and each station it receives; it performs no UI work.
     */
    private val stationSubscriber = object : Subscriber<Station>() {
        override fun onCompleted() {
            LogUtil.e("stationSubscriber")
        }

        override fun onError(e: Throwable) {
            LogUtil.e("stationSubscriber " + e.toString())
        }

        override fun onNext(station: Station) {
            LogUtil.e("stationSubscriber " + station.toString())
        }
    }

    companion object {
        private const val PollutantId_KEY = "PollutantId"
        private const val PollutantModeDrawMap_KEY = "PollutantModeDrawMap"
        private const val STATION_ID_KEY = "stationId"
        private const val STATION_KEY = "station"
        private const val IsIndex_KEY = "IsIndex"

        /**
         * Also used as the back stack entry name in showFragment.
         */
        @JvmStatic
        val TAG: String = ChartIndexFragment::class.java.simpleName

        fun newInstance(station: Station, pollutantModeDrawMap: PollutantModeDrawMap, pollutantId: Int, isIndex: Boolean): ChartIndexFragment {
            val fragment = ChartIndexFragment()
            val arguments = Bundle()
            // The non-null assertion throws for a station without an id before any argument is
            // stored.
            arguments.putInt(STATION_ID_KEY, station.stationId!!)
            if (station.stationId != null && station.stationId == ConstAppollution.InvalidValue.toInt()) {
                // The singleton holds the station with the invalid id so onCreate can read it back
                // instead of the parceled copy.
                DataManager.getInstanceUsingDoubleLocking().setVirtualStation(station)
            }
            arguments.putParcelable(STATION_KEY, station)
            arguments.putParcelable(PollutantModeDrawMap_KEY, pollutantModeDrawMap)
            arguments.putInt(PollutantId_KEY, pollutantId)
            arguments.putBoolean(IsIndex_KEY, isIndex)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Without arguments onCreate skips all argument handling, leaving the station and monitor
         * null.
         */
        fun newInstance(): ChartIndexFragment {
            return ChartIndexFragment()
        }

        /**
         * Adds the chart over content_frame with card-flip animations and puts it on the back
         * stack under TAG, so Back removes it.
         */
        fun showFragment(station: Station, pollutantModeDrawMap: PollutantModeDrawMap, pollutantId: Int, isIndex: Boolean, fragmentManager: FragmentManager) {
            val ft = fragmentManager.beginTransaction().setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
            ft.add(R.id.content_frame, newInstance(station, pollutantModeDrawMap, pollutantId, isIndex)).addToBackStack(TAG).commit()
        }
    }
}
