/*
 * Shows time-series charts for one pollutant of a station and lets the user step through or pick
 * the date those charts request. A factory writes the station, map mode, pollutant id and index
 * flag into the arguments. onCreate reads them back, takes the station from the DataManager when
 * its id is the invalid value, sets the request calendar and starts loading, while onCreateView
 * binds the views and the header. Each date change, from the prev/next buttons or from either
 * picker callback, mutates or replaces calendarForChartRequests and then calls getDataForCharts
 * again. On start, an optional guided tour walks through the toolbar and the date controls.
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
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.android.datetimepicker.date.DatePickerDialog
import com.appeaser.sublimepickerlibrary.SublimePicker
import com.github.mikephil.charting.data.CombinedData

import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.MonitorValue
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.Units
import daltara.max.apiadapter.utils.DateUtils
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.data.DataManager
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.models.DrawMapMode
import daltara.max.appollution.models.PollutantModeDrawMap
import daltara.max.appollution.modules.DateTimeSublimePickerDialogFragment
import daltara.max.appollution.modules.map.MapBaseActivity
import daltara.max.appollution.modules.smellHazard.HeadersInterceptor
import daltara.max.appollution.modules.stationDashboard.ChartMonitorItem
import daltara.max.appollution.modules.stationDashboard.ChartMonitorsAdapter
import daltara.max.appollution.utils.ConstAppollution
import daltara.max.appollution.utils.DateUtil
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.utils.ResourceUtils
import daltara.max.appollution.utils.chart.ChartUtil

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.GuideViewSequence
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

/**
 * Acts as the listener for both date pickers, so a picked date arrives in onDateSet or
 * onDateTimePickerSet and triggers a new chart request.
 */
class MonitorChartsFragment : Fragment(), DatePickerDialog.OnDateSetListener,
        DateTimeSublimePickerDialogFragment.OnDateTimePickerSetListener {

    /**
     * lvCharts and progressBar are lateinit and are assigned only in initViews, so reading them
     * before onCreateView has run throws.
     */
    lateinit var lvCharts: ListView
    lateinit var progressBar: ProgressBar
    private lateinit var viewModel: MonitorChartsViewModel

    /**
     * The view fields are nullable because they are bound in initViews after inflation, and every
     * access to them uses safe calls.
     */
    internal var tvChartStationName: TextView? = null

    internal var tvChartMonName: TextView? = null
    private var tvChartMonUnitsRight: TextView? = null
    private var tvChartMonUnitsLeft: TextView? = null
    private var btChartPrev: Button? = null
    private var btChartNext: Button? = null
    private var llayoutChartDateTime: LinearLayout? = null
    internal var tvChartDate: TextView? = null

    private var tvChartTimeFrom: TextView? = null
    private var tvChartTimeTo: TextView? = null

    /**
     * stationGlobal and monitorGlobal are filled in onCreate from the arguments. When arguments
     * exist, monitorGlobal is never left null, because a fallback Monitor carrying only the
     * pollutant id is created.
     */
    internal var stationGlobal: Station? = null
    internal var monitorGlobal: Monitor? = null
    internal var pollutantId: Int = 0
    /**
     * Decides the header text and whether buildGraphViews fills the list at all. It stays true
     * when the fragment has no arguments.
     */
    internal var isIndex: Boolean = true
    internal var pollutantModeDrawMap: PollutantModeDrawMap? = null
    /**
     * Anchor date for chart requests. The prev/next buttons mutate it in place and the picker
     * callbacks replace it.
     */
    internal var calendarForChartRequests: Calendar = Calendar.getInstance()
    private lateinit var onDateTimesClickListener: View.OnClickListener

    /**
     * 20 * 1000 = 20000 milliseconds.
     */
    internal val loginRequestTimeLimit = (20 * 1000).toLong() // 20 seconds

    /**
     * The tour keeps the current GuideView and its Builder in fields so the dismiss listener can
     * retarget the same builder and show the next step. currentTargetViewId records which target
     * is shown.
     */
    var guideView: GuideView? = null
    var builderGuideView: GuideView.Builder? = null
    var currentTargetViewId: Int = 0

    //-------------------------Get list of units from API -------------------------
    internal var unitsList: List<Units>? = null

    //retrofit
    internal lateinit var unitsApi: UnitsApi

    /**
     * Builds a Retrofit client whose OkHttp stack adds the authorization and DB-source header
     * values from string resources to each request, then loads units off the main thread. onCreate
     * calls this for one build flavor only.
     */
    private fun getDataFromApi() {
        val authHeader = getString(R.string.authHeader) // Basic Authorization
        val DBSource = getString(R.string.DB_Source) // DB Source
        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(HeadersInterceptor(authHeader, DBSource)).build()
        val retrofit = Retrofit.Builder()
                .baseUrl(getString(R.string.HostName))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
        // Set before the coroutine below is launched.
        unitsApi = retrofit.create(UnitsApi::class.java)
        // The coroutine runs in a new scope that is not tied to the fragment, so destroying the
        // fragment does not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            getUnitsData()
        }
    }

    /**
     * withContext keeps loadUnitsWithTimeout on the IO dispatcher whatever dispatcher the caller
     * resumes on.
     */
    internal suspend fun getUnitsData() {
        withContext(Dispatchers.IO) {
            loadUnitsWithTimeout()
        }
    }

    //--------------------------------------------------------------------------
    companion object {

        /**
         * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
         * Changing one side alone breaks the round trip.
         */
        private const val STATION_ID_KEY = "stationId"
        private const val PollutantId_KEY = "PollutantId"
        private const val STATION_KEY = "station"
        private const val PollutantModeDrawMap_KEY = "PollutantModeDrawMap"
        private const val IsIndex_KEY = "IsIndex"

        /**
         * Used as the fragment tag and the back-stack name in showFragment, and passed to each
         * chart item.
         */
        const val TAG = "MonitorChartsFragment"


        /**
         * Creates a fragment without arguments. onCreate then skips argument parsing, which leaves
         * stationGlobal null and isIndex true.
         */
        fun newInstance(): MonitorChartsFragment {
            return MonitorChartsFragment()
        }

        //------------------------------------------------------------------

        fun newInstance(station: Station
                        , pollutantModeDrawMap: PollutantModeDrawMap, pollutantId: Int,
                        isIndex: Boolean): MonitorChartsFragment {
            val fragment = MonitorChartsFragment()
            val args = Bundle()
            // The id is forced non-null with !!, so a station without an id throws here.
            args.putInt(STATION_ID_KEY, station.getStationId()!!)
            // a virtual station is kept in the DataManager, since it can't be looked up by its id
            if (station.getStationId() == ConstAppollution.InvalidValue.toInt()) {
                val dataManager = DataManager.getInstanceUsingDoubleLocking()
                dataManager.setVirtualStation(station)
            }
            // The station is also parcelled. For a virtual station, onCreate replaces the
            // parcelled copy with the DataManager one.
            args.putParcelable(STATION_KEY, station)
            args.putParcelable(PollutantModeDrawMap_KEY, pollutantModeDrawMap)
            args.putInt(PollutantId_KEY, pollutantId)
            args.putBoolean(IsIndex_KEY, isIndex)
            fragment.arguments = args
            return fragment
        }


        /**
         * Adds the fragment to content_frame instead of replacing what is there, so the previous
         * fragment stays underneath. Pressing back pops this transaction and plays the left flip
         * animations.
         */
        fun showFragment(station: Station, pollutantModeDrawMap: PollutantModeDrawMap, pollutantId: Int, isIndex: Boolean, fragmentManager: FragmentManager) {
            val transaction = fragmentManager.beginTransaction()
            val fragment = newInstance(station, pollutantModeDrawMap, pollutantId, isIndex)
            //animation for transaction
            transaction.setCustomAnimations(
                    R.animator.card_flip_right_in,    // next entrance fragment animation when add
                    R.animator.card_flip_right_out,   // current exit fragment animation when add
                    R.animator.card_flip_left_in,     // prev entrance fragment animation when back pressed
                    R.animator.card_flip_left_out)  // current exit fragment animation when back pressed
            transaction.add(R.id.content_frame, fragment, TAG).addToBackStack(TAG)
            transaction.commit()
        }
    }

    /**
     * State comes from the arguments here rather than in onCreateView. With the retained instance
     * this runs once per instance, so a rotation does not restart loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.e("savedInstanceState:" + savedInstanceState)

        // Because of this, the fields above survive a rotation and only the views are recreated.
        setRetainInstance(true) // retain the instance of this fragment across changes in the configuration of the device (such as an orientation change).
        setHasOptionsMenu(true)
        if (arguments != null) {
            // A missing id falls back to the invalid value, which routes the station lookup to the
            // DataManager below.
            val stationId = arguments?.getInt(STATION_ID_KEY, ConstAppollution.InvalidValue.toInt())!!
            stationGlobal = arguments!!.getParcelable(STATION_KEY)
            pollutantModeDrawMap = arguments!!.getParcelable<PollutantModeDrawMap>(PollutantModeDrawMap_KEY)
            pollutantId = arguments!!.getInt(PollutantId_KEY)
            isIndex = arguments!!.getBoolean(IsIndex_KEY)
            if (stationId == ConstAppollution.InvalidValue.toInt()) {
                val dataManager = DataManager.getInstanceUsingDoubleLocking()
                stationGlobal = dataManager.getVirtualStation()
            }
            // Prefers the station's own monitor for this pollutant. For example, pollutantId 5
            // with no matching monitor yields a new Monitor with pollutant id 5 set.
            monitorGlobal = stationGlobal?.getMonitorByPollutantId(pollutantId)
            if (monitorGlobal == null) {
                val monitor = Monitor()
                monitor.setPollutantId(pollutantId)
                monitorGlobal = monitor
            }
        }
        // The calendar is set only on a fresh creation. When there is a saved state, the retained
        // calendar is kept.
        if (savedInstanceState == null) {
            calendarForChartRequests = Calendar.getInstance()
            if (monitorGlobal != null && monitorGlobal?.getMonitorLatestValue() != null
                    && monitorGlobal?.getMonitorLatestValue()?.getDate() != null) {
                calendarForChartRequests.setTime(monitorGlobal?.getMonitorLatestValue()?.getDate())
                // When DateUtils.isEndOfDay reports true, the anchor is moved 10 seconds earlier.
                // Any other latest-value time is used unchanged.
                if (DateUtils.isEndOfDay(calendarForChartRequests)) {
                    calendarForChartRequests.add(Calendar.SECOND, -10)
                }
            }
        }
        // Compared against the build flavor string. Other flavors never build the units client, so
        // unitsApi stays unassigned for them.
        if (BuildConfig.FLAVOR == "CheshireWestAir") //need to get units data only for this client
            getDataFromApi()
        // Requests chart data for the current anchor date as soon as the fragment is created.
        getDataForCharts()
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {// Inflate the layout for this fragment
        val rootView = inflater.inflate(
                R.layout.fragment_monitor_charts, container, false)
        // Views must be bound before buildGeneralInformationViews, which writes into them and
        // attaches the date listeners.
        initViews(rootView)
        buildGeneralInformationViews()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.e("savedInstanceState:" + savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // The tour runs on every start while the preference is true. Skipping the tour or reaching
        // its end sets it to false.
        if (SharedPreferencesManager.getInstance().isShowUserGuide) {
            showUserGuide()
        }
    }

    /**
     * Shows the first tour step on the activity toolbar and wires listeners that move through the
     * queue: toolbar, then the date range controller, then -1, which ends the tour.
     */
    fun showUserGuide() {
        currentTargetViewId = app.daltara.maxik.Oregon.AirQuality.AirNow.R.id.toolbar
        val guideViewSequence = GuideViewSequence()
        // -1 marks the final step, which is handled in generateGuideViewByViewId.
        guideViewSequence.setShowcaseQueue(listOf(app.daltara.maxik.Oregon.AirQuality.AirNow.R.id.toolbar, R.id.linearLayoutDateRangeController, -1))
        // get activity toolbar element to be highlighted
        val toolbar = activity!!.findViewById<Toolbar>(app.daltara.maxik.Oregon.AirQuality.AirNow.R.id.toolbar)
        // create GuideView and attach it to the desired view
        val arrowClickListener = GuideView.ArrowClickListener { direction ->
            LogUtil.e("ArrowClickListener:" + direction.name +
                    " currentTargetView: " + ResourceUtils.getResourceNameById(currentTargetViewId))
            // Arrow taps dismiss with a direction, and onDismiss uses that direction to choose the
            // next target.
            guideView!!.dismiss(direction) // capture click event and dismiss guide view

        }

        // capture  "skip what you know"  click event and dismiss guide view
        val onSkipTapped = GuideView.SkipTapped {
            LogUtil.e("onSkipTapped: currentTargetView: " + ResourceUtils.getResourceNameById(currentTargetViewId))
            // Skipping dismisses without a direction and switches the tour off for later starts.
            guideView!!.dismiss(null) // capture click event and dismiss guide view
            SharedPreferencesManager.getInstance().isShowUserGuide = false
        }

        val guideListener = object : GuideListener {
            override fun onDismiss(view: View, direction: GuideView.Direction?) {
                var strErrorMess = " to show-> "
                strErrorMess += ResourceUtils.getResourceNameById(guideViewSequence.getShowcaseByTargetId_Direction(view.id, direction))
                currentTargetViewId = guideViewSequence.getShowcaseByTargetId_Direction(view.id, direction)
                LogUtil.e("DismissedTargetView: " + ResourceUtils.getResourceNameById(view.id)
                        + " direction: " + direction + strErrorMess)
                currentTargetViewId = guideViewSequence.getShowcaseByTargetId_Direction(view.id, direction)
                // On the -1 target or the last one, the builder is updated but no new guide is
                // shown. The -1 branch of generateGuideViewByViewId also pops the back stack.
                if (currentTargetViewId == -1 || guideViewSequence.isLast(currentTargetViewId)) {
                    generateGuideViewByViewId(currentTargetViewId)
                    guideView!!.dismiss(null) // capture click event and dismiss guide view
                    LogUtil.e("currentTargetViewId ------1111")
                } else {
                    generateGuideViewByViewId(currentTargetViewId)
                    // Otherwise the retargeted builder produces a new GuideView. It replaces the
                    // field so that later listeners dismiss the guide that is on screen.
                    guideView = builderGuideView!!.build()
                    guideView!!.show()
                }
            }
        }

        // The builder starts on the toolbar step. Later steps reuse and retarget this same
        // builder.
        builderGuideView = GuideView.Builder(activity)
                .setGravity(Gravity.center)  /// Gravity for content view
                .setDismissType(DismissType.anywhere)
                .setArrowClickListener(arrowClickListener)
                .setOnSkipTapped(onSkipTapped)
                .setGuideListener(guideListener)
                .setTargetView(toolbar)
                .setTitle(getString(R.string.charts))
                .setContentText(getString(R.string.user_guide_monitor_charts_screen))

        guideView = builderGuideView!!.build()
        guideView!!.show()

    }


    /**
     * This function is responsible for generating showcase panel to be shown
     * @param currentTargetViewId , the id of view currently shown in the showcase panel
     * @return Builder
     */
    private fun generateGuideViewByViewId(currentTargetViewId: Int): GuideView.Builder? {
        LogUtil.e("generateGuideView for:" + ResourceUtils.getResourceNameById(currentTargetViewId))
        // get activity's toolbar, to be targeted
        val toolbar = activity!!.findViewById<Toolbar>(app.daltara.maxik.Oregon.AirQuality.AirNow.R.id.toolbar)
        val rootView = view

        // Each case mutates the shared builder. Callers ignore the returned builder and build from
        // the field.
        when (currentTargetViewId) {
            app.daltara.maxik.Oregon.AirQuality.AirNow.R.id.toolbar -> {
                builderGuideView!!.setTargetView(toolbar)
                builderGuideView!!.setTitle(getString(R.string.charts))
                builderGuideView!!.setContentText(getString(R.string.user_guide_monitor_charts_screen))

            }

            R.id.linearLayoutDateRangeController -> {
                // view is the fragment's root and is non-null only after onCreateView has run.
                builderGuideView!!.setTargetView(rootView!!.findViewById(R.id.linearLayoutDateRangeController))
                builderGuideView!!.setTitle(getString(R.string.measurement_date))
                builderGuideView!!.setContentText(getString(R.string.user_guide_monitor_charts_screen_dates))
                builderGuideView!!.build()
            }

            -1 ->
            {
                // The -1 step targets a detached placeholder view so that the builder still has a
                // target.
                val view = View(activity)
                view.id = -1 //its unique id
                builderGuideView!!.setTargetView(view)
                builderGuideView!!.setTitle("!!!")
                builderGuideView!!.setContentText("") //You can add message text.
                LogUtil.e("Close!!!!")
                // Reaching the end disables the tour and empties the whole back stack, this
                // fragment included.
                SharedPreferencesManager.getInstance().isShowUserGuide = false
                // Here we erase from the stack all non-permanent fragments.
                val manager = fragmentManager
                val backStackEntryCount = manager!!.backStackEntryCount
                // backStackEntryCount is read once before the loop, so each iteration pops exactly
                // one of the counted entries immediately.
                for (i in 0 until backStackEntryCount) {
                    manager.popBackStackImmediate()
                }
            }
        }
        return builderGuideView
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Updates the visibility and the enabled state of the menu items
     * while the navigation drawer is closed.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        LogUtil.i("")
        // Casts the host to MapBaseActivity, so hosting this fragment in any other activity throws
        // here.
        val mNavigationDrawerFragment = (activity as MapBaseActivity).mNavigationDrawerFragment
        // If the nav drawer is open, hide action items related to the content view
        // Or:When the user is in settings the "More" item is not shown (the drawer is closed)
        if (!mNavigationDrawerFragment.isDrawerOpen) {
            // Show items based on the selected option in the drawer
            var item = menu.findItem(R.id.menu_Wind)
            // While the drawer is closed, the wind and favourite items are hidden and the four
            // navigation items are enabled. Nothing changes while the drawer is open.
            item.isVisible = false
            item = menu.findItem(R.id.menu_StationFav)
            item.isVisible = false
            //MyStations Menu Item
            item = menu.findItem(R.id.menu_MyStations)
            item.isEnabled = true
            //List Menu Item
            item = menu.findItem(R.id.menu_List)
            item.isEnabled = true
            //Map Menu Item
            item = menu.findItem(R.id.menu_Map)
            item.isEnabled = true
            //Reports Menu Item
            item = menu.findItem(R.id.menu_Reports)
            item.isEnabled = true
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onStop() {
        LogUtil.e("")
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // This function is called when the fragment is detached from its parent activity.
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Initialize the views
     * @param rootView the root view of the fragment
     */
    private fun initViews(rootView: View) {
        tvChartStationName = rootView.findViewById(R.id.tvChartStationName)
        tvChartMonName = rootView.findViewById(R.id.tvChartMonName)
        btChartPrev = rootView.findViewById(R.id.btChartPrev)
        btChartNext = rootView.findViewById(R.id.btChartNext)
        progressBar = rootView.findViewById(R.id.progressBar)
        lvCharts = rootView.findViewById(R.id.lvCharts)

        llayoutChartDateTime = rootView.findViewById(R.id.llayoutChartDateTime)
        tvChartDate = rootView.findViewById(R.id.tvChartDate)
        tvChartTimeFrom = rootView.findViewById(R.id.tvChartTimeFrom)
        tvChartTimeTo = rootView.findViewById(R.id.tvChartTimeTo)

        // on click listener for all the 3 views
        onDateTimesClickListener = View.OnClickListener { v ->
            when (v.id) {
                // Tapping the date row opens the date-time picker seeded with the current anchor.
                // Its result comes back through onDateTimePickerSet.
                R.id.llayoutChartDateTime
                -> {
                    val fragmentManager: FragmentManager = this.fragmentManager!!
                    DateTimeSublimePickerDialogFragment.show(fragmentManager, calendarForChartRequests, this)
                }
                // A time base below 24 * 60 = 1440 moves the anchor back one day; a larger one
                // moves it back one month. The data is then reloaded. Calendar.add rolls over
                // month and year boundaries, so the 1st minus one day becomes the last day of the
                // previous month. getTimeBase is forced non-null, so a null station throws.
                R.id.btChartPrev -> {
                    //previous day
                    if (stationGlobal?.getTimeBase(false)!! < 24 * 60) {
                        DateUtil.calendarToString(calendarForChartRequests, "dd/MM HH:mm")
                        calendarForChartRequests.add(Calendar.DATE, -1)
                    } else {
                        calendarForChartRequests.add(Calendar.MONTH, -1)
                    }
                    getDataForCharts()
                }
                // Mirrors the previous-step branch, moving forward. updateDateTimeRangesForChart
                // hides this button when the anchor is today and the mode is not Forecast.
                R.id.btChartNext -> {
                    //next day
                    if (stationGlobal?.getTimeBase(false)!! < 24 * 60) {
                        calendarForChartRequests.add(Calendar.DATE, 1)
                    } else {
                        calendarForChartRequests.add(Calendar.MONTH, 1)
                    }
                    getDataForCharts()
                }
            }
        }
    }

    /**
     * Sets the onClickListener for the following views:
     * btChartNext, btChartPrev, llayoutChartDateTime.
     */
    private fun setOnDatesClickListeners() {
        // Because of the safe calls, a view that was not bound simply gets no listener.
        btChartNext?.setOnClickListener(onDateTimesClickListener)
        btChartPrev?.setOnClickListener(onDateTimesClickListener)
        llayoutChartDateTime?.setOnClickListener(onDateTimesClickListener)
    }

    ////Callback used by the listener of the {@link DateTimeSublimePickerDialogFragment}.
    override fun onDateTimePickerSet(view: SublimePicker, calendar: Calendar) {
        // The picker's own Calendar instance becomes the anchor, so later prev/next steps mutate
        // that instance.
        calendarForChartRequests = calendar
        getDataForCharts()
    }

    //Callback used by the listener of the {@link DatePickerDialog}.
    override fun onDateSet(dialog: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // set takes a zero-based month, as DatePickerDialog reports it, and keeps the current time
        // of day from getInstance.
        calendar.set(year, monthOfYear, dayOfMonth)
        calendarForChartRequests = calendar
        // Set the value of calendarForChartRequests as whatever date was selected in the picker.
        LogUtil.e("DatePickerDialog : onDateSet:" + dayOfMonth + "/" + (monthOfYear) + "+1/" + year)

        getDataForCharts()
    }


    private fun getDataForCharts() {
        // GlobalScope ties the load to no lifecycle. The coroutine starts on the main dispatcher
        // and its scope is passed to loadDataForCharts.
        GlobalScope.launch(Dispatchers.Main) {
            loadDataForCharts(this)

        }
    }


    /**
     * This function responsible for showing the information views in the top section of the fragment.
     */
    internal fun buildGeneralInformationViews() {
        tvChartStationName?.text = stationGlobal?.getName()
        // Index mode labels the header with the station's index pollutant name in parentheses
        // after the index string. If the index is missing, the text shows (null).
        if (isIndex) {
            val indexName = getString(R.string.index) + '(' + stationGlobal?.getIndexByPollutantId(
                    pollutantId)?.getPollutantName() + ')'
            tvChartMonName?.text = indexName
        } else {
            tvChartMonName?.text = monitorGlobal?.getName()
        }
        // Both unit labels take the dataset colour for the pollutant id. The left label forces the
        // id non-null, so a null monitorGlobal throws here.
        tvChartMonUnitsRight?.setTextColor(Color.parseColor(ChartUtil.
        getColorForDatasetChart(monitorGlobal?.getPollutantId())))
        tvChartMonUnitsLeft?.setTextColor(Color.parseColor(ChartUtil.
        getColorForDatasetChart(monitorGlobal?.getPollutantId()!!)))

        setOnDatesClickListeners()
        // Called with null, so the header shows only the anchor date until values arrive.
        updateDateTimeRangesForChart(null)
    }


    /**
     * This function updates the date ranges for the chart data set source
     * @param monitorValuesLists list of MonitorValue objects retrieved from cloud.
     */
    internal fun updateDateTimeRangesForChart(
            monitorValuesLists: List<MonitorValue>?)
    {
        // Next is hidden only when the anchor is today and the map mode is not Forecast, so
        // non-forecast charts cannot step past today. On any other day it is shown.
        val sameDay = DateUtil.isSameDay(calendarForChartRequests, Calendar.getInstance())

        if (sameDay) {
            if (pollutantModeDrawMap?.drawMapMode == DrawMapMode.Forecast) {
                btChartNext?.visibility = View.VISIBLE
            } else {
                btChartNext?.visibility = View.GONE
            }
        } else {
            btChartNext?.visibility = View.VISIBLE
        }

        // With no values, the time labels are blanked and only the date is shown: the medium
        // locale date for time bases under 1440, or month and year otherwise.
        if (monitorValuesLists == null || monitorValuesLists.isEmpty()) {
            tvChartTimeFrom?.text = " "
            tvChartTimeTo?.text = " "

            if (stationGlobal?.getTimeBase(false)!! < 24 * 60) {
                val df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                tvChartDate?.text = df.format(calendarForChartRequests.time)

            } else {// show month and year as tvChartDate
                val dfMonthYear = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                tvChartDate?.text = dfMonthYear.format(calendarForChartRequests.time)
            }
            return
        }
        // Forecast mode hides the date label and shows the timestamps of the first and last list
        // entries, so the list order decides which end is From. Replacing the space and the dashes
        // turns dd-MM-yyyy HH:mm into dd/MM/yyyy with HH:mm on the next line. Both step buttons
        // are hidden.
        if ((pollutantModeDrawMap?.drawMapMode == DrawMapMode.Forecast)) {
            tvChartDate?.visibility = View.GONE
            val measurementDateFrom = DateUtil.dateToString(
                    monitorValuesLists[0].getDate(), "dd-MM-yyyy HH:mm")?.
            replace(" ", "\n")?.replace("-", "/")
            tvChartTimeFrom?.text = measurementDateFrom
            tvChartTimeFrom?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END


            val measurementDateTo = DateUtil.dateToString(
                    monitorValuesLists[monitorValuesLists.size - 1].getDate(), "dd-MM-yyyy HH:mm")?.replace(" ", "\n")?.replace("-", "/")
            tvChartTimeTo?.text = measurementDateTo
            tvChartTimeTo?.textAlignment = View.TEXT_ALIGNMENT_TEXT_START

            btChartNext?.visibility = View.GONE
            btChartPrev?.visibility = View.GONE  // For Forecast mode
        } else {
            // Time bases under 1440 show the anchor date and the HH:mm of the first and last
            // values as the range.
            if (stationGlobal?.getTimeBase(false)!! < 24 * 60) {
                val df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                tvChartDate?.text = df.format(calendarForChartRequests.time)
                tvChartDate?.text = df.format(calendarForChartRequests.time)
                val measurementTime = DateUtil.dateToString(monitorValuesLists[0].getDate(), "HH:mm")
                tvChartTimeFrom?.text = measurementTime
                tvChartTimeFrom?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                val measurementDateTo = DateUtil.dateToString(
                        monitorValuesLists[monitorValuesLists.size - 1].getDate(), "HH:mm")
                tvChartTimeTo?.text = measurementDateTo
                tvChartTimeTo?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

            } else {
                // Longer time bases show month and year, with the day of month of the first and
                // last values as the range.
                val dfMonthYear = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                tvChartDate?.text = dfMonthYear.format(calendarForChartRequests.time)
                tvChartDate?.text = dfMonthYear.format(calendarForChartRequests.time)
                val mMeasurementDate = DateUtil.dateToString(monitorValuesLists[0].getDate(), "dd")
                tvChartTimeFrom?.text = mMeasurementDate
                tvChartTimeFrom?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                val mMeasurementDateTo = DateUtil.dateToString(
                        monitorValuesLists[monitorValuesLists.size - 1].getDate(), "dd")
                tvChartTimeTo?.text = mMeasurementDateTo
                tvChartTimeTo?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
        }
    }

    /**
     * This is responsible for building the graph UI
     * @param monitors is a list of Monitor objects, that are used to retrieve data for the graph components.
     */
    internal fun buildGraphViews(monitors: List<Monitor>) {
        // Charts are built only in monitor mode. In index mode the list adapter is left as it was.
        if (!isIndex) {
            val chartMonitorItems: ArrayList<ChartMonitorItem?> = ArrayList()

            // Builds one chart item per monitor, in list order, each holding line data generated
            // from that monitor.
            for (monitor in monitors) {
                val combinedData = CombinedData()
                combinedData.setData(ChartUtil.generateLineData(monitor))
                val chartMonitorItem = CombineChartMonitorItem(TAG, stationGlobal, monitor,
                        monitor.monitorRangeInfo, combinedData, activity)
                chartMonitorItems.add(chartMonitorItem)
            }
            // Each call replaces the previous adapter with a new one, so lvCharts must already be
            // bound.
            val adapter = ChartMonitorsAdapter(activity, chartMonitorItems)
            lvCharts.adapter = adapter
        }
    }


    /**
     * This function is responsible for getting the unit description name corresponding to the Measurement Type Unit, as we get Unit Name having empty value in LayoutMonitor object.
     * @param unitsList it represents a list of Units objects.
     * @param unitID this is the Measurement Type Unit.
     * @return the unit description, or null if none is found
     */
    internal fun getDescriptionUnits(unitsList: List<Units>, unitID: Int): String? {
        // Returns the first unit whose id matches and whose description is non-empty. Entries with
        // a null or empty description are skipped, so a later duplicate id can still match.
        for (units in unitsList) {
            if (units.getId() != null && units.getId() == unitID && units.getDescription() != null && units.getDescription()!!.length > 0)
                return units.getDescription()
        }
        // No match, including an empty list, returns null.
        return null
    }
}
