/*
 * Shows one station's dashboard: a gauge for its latest index and a three-column grid of monitors
 * grouped under expandable headers, plus a step-by-step guided tour of the screen. onViewCreated
 * builds the expandable item manager (restoring any saved expansion state), wraps the monitors
 * adapter in it and sets up the grid. onStart then fills the gauge, date/time and monitor list
 * from the station and may start the tour. Taps on monitor items lead to one of three chart
 * screens. The manager, wrapped adapter and RecyclerView fields live from onViewCreated until
 * onDestroyView releases and nulls them, and every later use of them goes through safe calls.
 */
package daltara.max.appollution.modules.stationDashboard

import android.content.Context
import android.graphics.drawable.NinePatchDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.daltara.maxik.Oregon.AirQuality.AirNow.R
import daltara.max.appollution.R as AppR
import daltara.max.appollution.BuildConfig

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

import daltara.max.apiadapter.data.PollutantsInfoManager
import daltara.max.apiadapter.models.IndexValue
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.appollution.configurations.AppConfig
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.models.PollutantModeDrawMap
import daltara.max.appollution.modules.monitorChart.ChartIndexFragment
import daltara.max.appollution.modules.monitorChart.FragmentMonitorChart
import daltara.max.appollution.modules.monitorChart.MonitorChartsFragment
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.utils.ResourceUtils
import daltara.max.appollution.views.MyViews.MonitorGaugeSpeedometer
import daltara.max.appollution.views.Pickers

import java.util.Arrays

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.GuideViewSequence
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

/**
 * Serves as its own group expand/collapse listener and monitor click listener; onViewCreated hands
 * `this` to both the manager and the adapter.
 */
class StationDashboardScrollVerticalFragment : StationDashboardBaseFragment(),
    RecyclerViewExpandableItemManager.OnGroupCollapseListener,
    RecyclerViewExpandableItemManager.OnGroupExpandListener,
    MonitorsByGroupExpandableAdapter.OnMonitorItemClickListener {

    private var param1: String? = null
    private var param2: String? = null

    private var hasShownUserGuide = false

    /**
     * Set in onAttach only when the host context implements the interface, cleared in onDetach;
     * onButtonPressed forwards to it.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Found in initViews; every later access uses safe calls, so a layout without this id makes
     * the gauge code do nothing.
     */
    private var monitorGaugeSpeedometer: MonitorGaugeSpeedometer? = null
    /**
     * Bundle key under which onSaveInstanceState stores the manager's state and from which
     * onViewCreated reads it back.
     */
    private val SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager"
    private var mRecyclerViewExpandableItemManager: RecyclerViewExpandableItemManager? = null
    private var mRvMonitorsByGroupExpandable: RecyclerView? = null
    /**
     * The adapter the RecyclerView actually holds; buildMonitorsViews signals data changes through
     * it rather than through the inner adapter.
     */
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null
    private var mMonitorsByGroupExpandableAdapter: MonitorsByGroupExpandableAdapter? = null


    /**
     * Id of the tour step now being shown; reset to the toolbar by showUserGuide and replaced on
     * each dismissal with the id the sequence returns, which may be -1.
     */
    private var currentTargetViewId: Int = R.id.toolbar


    override fun getLayoutId(): Int {
        return AppR.layout.fragment_station_dashboard_scroll_vertical
    }

    /**
     * Picks the chart screen for a tapped monitor. With new detailed charts on, the monitor counts
     * as having an index when its pollutant has two or more non-default ranges. In the SvivaNow
     * and appollution flavors, pollutant ids 9 and 3 are treated as having none. Example: ranges
     * {default, A, B} give two, so MonitorChartsFragment opens; {default, A} gives one, so
     * FragmentMonitorChart opens. An unknown pollutant, or new charts being off, also leads to
     * FragmentMonitorChart.
     */
    override fun onMonitorItemClick(monitor: Monitor) {

        val useNewDetailedCharts = AppConfig.isUseNewDetailedCharts()


        var hasIndex = true

        if (useNewDetailedCharts) {


            // With new charts enabled, monitor.pollutantId must
            // be non-null, or `!!` throws.
            val pollutantsInfo = PollutantsInfoManager.getInstance().pollutantsInfo

            val pollutantInfoByPolId =
                pollutantsInfo.getPollutantInfoByPolId(monitor.pollutantId!!)


            if (pollutantInfoByPolId != null) {

                // ranges of the pollutant other than the default one
                val pollutantRangesMoreThanDefault: MutableList<Any?> = ArrayList()
                // Each map entry whose key is not the default range key is collected; a map
                // holding only the default entry leaves the list empty and hasIndex false.
                for ((key, value) in pollutantInfoByPolId.pollutantRangeInfos) {
                    if (!key.equals(MonitorRangeInfo.defaultMonitorRangeInfo_Key)) {
                        pollutantRangesMoreThanDefault.add(value)
                    }
                }

                if (pollutantRangesMoreThanDefault.size >= 2) {
                    if (BuildConfig.FLAVOR == "SvivaNow" || BuildConfig.FLAVOR == "appollution") {
                        // Because && binds tighter than ||, this is true exactly when pollutantId
                        // is 9 or 3.
                        if (monitor.pollutantId != null && (monitor.pollutantId == 9) ||
                            (monitor.pollutantId != null && monitor.pollutantId == 3)
                        ) {
                            hasIndex = false
                        } else {
                            hasIndex = true
                        }
                    } else {
                        hasIndex = true
                    }
                } else {
                    hasIndex = false
                }

            } else {
                hasIndex = false
            }

            // This path needs a non-null fragmentManager or `!!` throws, while both
            // FragmentMonitorChart calls receive the nullable fragmentManager as it is.
            if (hasIndex) {
                MonitorChartsFragment.showFragment(
                    station,
                    pollutantModeDrawMap,
                    monitor.pollutantId!!,
                    false,
                    fragmentManager!!
                )
            } else {

                FragmentMonitorChart.openFragmentMonitorChart(
                    station,
                    monitor,
                    pollutantModeDrawMap,
                    fragmentManager
                )
            }

        } else {

            FragmentMonitorChart.openFragmentMonitorChart(
                station,
                monitor,
                pollutantModeDrawMap,
                fragmentManager
            )
        }
    }

    /**
     * Overload used by the adapter for index tiles; it passes the station, the draw-mode map, the
     * pollutant id and the isIndex flag straight to ChartIndexFragment.
     */
    override fun onMonitorItemClick(station: Station, pollutantId: Int, isIndex: Boolean) {

        ChartIndexFragment.showFragment(
            station,
            pollutantModeDrawMap,
            pollutantId,
            isIndex,
            fragmentManager!!
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    /**
     * retainInstance keeps this object across configuration changes, so fields such as
     * currentTargetViewId outlive the views, which are rebuilt and released each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i("savedInstanceState.isNull=$savedInstanceState")
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        retainInstance = true
    }

    /**
     * Inflation goes through onCreateViewBase with this fragment's layout; initViews then looks up
     * the gauge and the list.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil.i("savedInstanceState=$savedInstanceState")
        val view = onCreateViewBase(getLayoutId(), inflater, container, savedInstanceState)
        initViews(view)

        return view
    }

    private fun initViews(rootView: View?) {

        monitorGaugeSpeedometer = rootView?.findViewById(AppR.id.indexGaugeSpeedometer)

        // The cast to the non-null RecyclerView type throws if rootView is null or the layout
        // lacks this id, so the layout must contain it.
        mRvMonitorsByGroupExpandable =
            rootView?.findViewById<View>(AppR.id.rvMonitorsByGroupExpandable) as RecyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.e("")

        // On first creation this is null and the manager starts fresh; after recreation it carries
        // the state written by onSaveInstanceState.
        val savedState: Parcelable? = if (savedInstanceState != null)
            savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER)
        else
            null

        // Expandable
        mRecyclerViewExpandableItemManager = RecyclerViewExpandableItemManager(savedState)
        mRecyclerViewExpandableItemManager?.setOnGroupExpandListener(this)
        mRecyclerViewExpandableItemManager?.setOnGroupCollapseListener(this)

        // Adapter

        LogUtil.e("Adapter Init")

        // The adapter gets the manager and this fragment as its click listener; it is only reached
        // through the wrapper created next.
        mMonitorsByGroupExpandableAdapter = MonitorsByGroupExpandableAdapter(
            station,
            mRecyclerViewExpandableItemManager,
            this,
            activity
        )

        mWrappedAdapter =
            mRecyclerViewExpandableItemManager?.createWrappedAdapter(mMonitorsByGroupExpandableAdapter!!)

        // Runs every time the view is built, including after a restore with saved state.
        mRecyclerViewExpandableItemManager?.expandAll()

        mRvMonitorsByGroupExpandable?.adapter = mWrappedAdapter

        val animator = RefactoredDefaultItemAnimator()
        animator.supportsChangeAnimations = false

        // Three columns; the lookup below decides whether a row fills one column or all three.
        val layoutManager = GridLayoutManager(activity, 3)

        mRvMonitorsByGroupExpandable?.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The flat adapter position is turned into a packed group/child position. A group
                // header yields child -1, so it gets span 3, a full row. A monitor child yields
                // span 1, three per row. The `!!` requires the manager to exist whenever layout
                // runs.
                val expandablePosition: Long? =
                    mRecyclerViewExpandableItemManager?.getExpandablePosition(position)
                val group: Int =
                    RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition!!)
                val child: Int =
                    RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition)

                // child items of view type 3 take one of the three columns, all other rows span the full width
                return if (child != -1
                    && MonitorsByGroupExpandableAdapter.MONITOR_VIEW_TYPE == mMonitorsByGroupExpandableAdapter!!.getChildItemViewType(
                        group,
                        child
                    )
                ) {
                    1
                } else {
                    3
                }
            }
        }
        // The animator from above has change animations turned off; later expand/collapse
        // callbacks replace it.
        mRvMonitorsByGroupExpandable?.itemAnimator = animator
        mRvMonitorsByGroupExpandable?.setHasFixedSize(true)

        // The shadow drawable must be a NinePatchDrawable, and context must be non-null, or the
        // `!!` throws.
        if (!supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
            mRvMonitorsByGroupExpandable?.addItemDecoration(
                ItemShadowDecorator(
                    (ContextCompat.getDrawable(
                        context!!,
                        AppR.drawable.material_shadow_z1
                    ) as NinePatchDrawable?)!!
                )
            )
        }

        // The horizontal divider is added on every API level, unlike the shadow above.
        mRvMonitorsByGroupExpandable?.addItemDecoration(
            SimpleListDividerDecorator(
                ContextCompat.getDrawable(
                    context!!,
                    AppR.drawable.list_divider_h
                ), true
            )
        )
        // Attached last, after the adapter, layout manager, animator and decorations are all in
        // place.
        mRecyclerViewExpandableItemManager?.attachRecyclerView(mRvMonitorsByGroupExpandable!!)
        LogUtil.e("End")
    }

    /**
     * Runs on every start, so coming back from a chart screen rebuilds the gauge, date/time and
     * list from the current station; a null station skips all three. The guide check also runs on
     * every start.
     */
    override fun onStart() {
        super.onStart()


        if (station != null) {
            buildIndexViews(station)
            buildDateTimeViews(station)
            buildMonitorsViews(station)

        }

        if (SharedPreferencesManager.getInstance().isShowUserGuide) {
            showUserGuide()
        }

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * The manager's expansion state is read back in onViewCreated when the view is rebuilt after
     * rotation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // save current state to support screen rotation, etc...
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(
                SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                mRecyclerViewExpandableItemManager?.savedState
            )
        }
    }


    /**
     * Teardown detaches the animator and adapter from the list, releases the manager, and then
     * releases the whole wrapper chain before super. Nulling the fields matters because the
     * retained instance outlives its views; it also turns later safe calls into no-ops until
     * onViewCreated runs again.
     */
    override fun onDestroyView() {
        if (mRvMonitorsByGroupExpandable != null) {
            mRvMonitorsByGroupExpandable?.itemAnimator = null
            mRvMonitorsByGroupExpandable?.adapter = null
            mRvMonitorsByGroupExpandable = null
        }

        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager?.release()
            mRecyclerViewExpandableItemManager = null
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter!!)
            mWrappedAdapter = null
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Collapsing installs a plain DefaultItemAnimator in place of whatever animator is current.
     */
    override fun onGroupCollapse(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        LogUtil.e("")
        if (mRvMonitorsByGroupExpandable != null) {
            mRvMonitorsByGroupExpandable?.itemAnimator = DefaultItemAnimator()
        }
    }

    /**
     * The group is fetched only for the log line. Expansions the user starts run with no animator
     * at all, while programmatic ones such as expandAll keep the current animator.
     */
    override fun onGroupExpand(groupPosition: Int, fromUser: Boolean, payload: Any?) {

        val group = mMonitorsByGroupExpandableAdapter?.getGroup(groupPosition)

        LogUtil.e("fromUser: $fromUser     key: ${group?.key}   child's: ${group?.value}")
        if (fromUser) {
            mRvMonitorsByGroupExpandable?.itemAnimator = null
        }
    }

    /**
     * Margins are 16dp converted to pixels, e.g. density 2.0 gives 32px each. The manager scrolls
     * so the group and its children, measured with the monitor row height, fit between them. Needs
     * a non-null activity.
     */
    private fun adjustScrollPositionOnGroupExpanded(groupPosition: Int) {
        LogUtil.e("")
        val childItemHeight = activity?.resources!!.getDimensionPixelSize(AppR.dimen.list_item_monitor_row_height)
        val topMargin =
            (((activity?.resources?.displayMetrics!!.density) * 16).toInt())
        val bottomMargin =
            (((activity?.resources?.displayMetrics!!.density) * 16).toInt())

        mRecyclerViewExpandableItemManager?.scrollToGroup(
            groupPosition,
            childItemHeight,
            topMargin,
            bottomMargin
        )
    }

    /**
     * Turns a group position into its flat adapter position through a packed group position, and
     * reads that row's item id and the animator's move duration before posting an invalidate for
     * the next animation frame. The `!!` throws if no animator is set, as after a user-started
     * expand, or if the manager is null.
     */
    fun putGapFillRequest(groupPosition: Int, expand: Boolean) {
        val flatPosition =
            mRecyclerViewExpandableItemManager!!.getFlatPosition(
                RecyclerViewExpandableItemManager.getPackedPositionForGroup(
                    groupPosition
                )
            )

        val itemAnimator = mRvMonitorsByGroupExpandable?.itemAnimator

        val id = mRvMonitorsByGroupExpandable?.adapter?.getItemId(flatPosition)
        val delay = itemAnimator?.moveDuration!!
        ViewCompat.postInvalidateOnAnimation(mRvMonitorsByGroupExpandable!!)
    }

    /**
     * Forwards to the host only if onAttach found that it implements the listener; otherwise
     * nothing happens.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Implemented by activities that contain this fragment to receive
     * interactions from it.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    /**
     * True on API 21 and above, where views draw their own elevation shadows.
     */
    private fun supportsViewElevation(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }


    /**
     * When the station has a latest index whose worst value is not -9999f, the gauge shows that
     * worst index, becomes visible and the method returns early. Otherwise control falls through
     * to the flavor block below. Example: a present index with worst value -9999f falls through,
     * and in the listed flavors the gauge then shows the grey 321 placeholder or is hidden,
     * depending on what it already holds.
     */
    protected fun buildIndexViews(station: Station) {

            if (station.indexLatest != null
            ) {
                if(station.indexLatest.worstIndex.value != -9999f){
                    val index = station.indexLatest.worstIndex

                    monitorGaugeSpeedometer?.indexMonitor = index
                    monitorGaugeSpeedometer?.visibility = View.VISIBLE
                    val indexColor =
                        Pickers.getColorHexByValAndPollId(
                            10.0f,
                            321
                    )

                    val ranges = Pickers.monitorsRangesInfo?.getMonitorRangeInfoByPolId(
                        321
                    )?.monitorRangeList

                    // The range lookup is repeated to null-check it before reading the range for
                    // the index value; a null indexValue makes the `!!` throw.
                    if (Pickers.monitorsRangesInfo != null && Pickers.monitorsRangesInfo!!.getMonitorRangeInfoByPolId(
                            321
                        ) != null
                    ) {
                        val mrInfo = Pickers.monitorsRangesInfo!!.getMonitorRangeInfoByPolId(321)

                        val monitorRangeInfo = mrInfo?.getMonitorRangeByValue(
                            index.indexValue!!
                        )
                    }
                    return
                }

            }




        // In these flavors, a missing latest index shows a grey placeholder for pollutant 22. A
        // present latest index shows the grey 321 placeholder while the gauge has no index yet
        // (or only a 2000 placeholder), and otherwise hides the gauge. All other flavors always
        // show the 321 placeholder.
        if (BuildConfig.FLAVOR == "Thailand" || BuildConfig.FLAVOR == "ImatraAir" || BuildConfig.FLAVOR == "appollution"

            || BuildConfig.FLAVOR == "LiverpoolAir" || BuildConfig.FLAVOR == "CheshireWestAir"
            || BuildConfig.FLAVOR == "UKAir" || BuildConfig.FLAVOR == "AireTLAXCALA"
        ) {
            if (station.indexLatest == null) {

                // 20 * 100f evaluates to 2000f.
                val indexM = IndexValue(
                    "",
                    22,
                    "",
                    20 * 100f,
                    0f,
                    "#C0C0C0",
                    "",
                    60
                )

                if (monitorGaugeSpeedometer != null) {
                    monitorGaugeSpeedometer?.indexMonitor = indexM
                }

                monitorGaugeSpeedometer?.visibility = View.VISIBLE

            } else if (monitorGaugeSpeedometer?.indexMonitor == null || monitorGaugeSpeedometer?.indexMonitor?.indexValueByFlavor == 2000) {
                val indexM = IndexValue(
                    "--",
                    321,
                    "--",
                    20 * 100f,
                    0.5f,
                    "#C0C0C0",
                    "",
                    60
                )

                monitorGaugeSpeedometer?.indexMonitor = indexM
                monitorGaugeSpeedometer?.visibility = View.VISIBLE

            } else
                monitorGaugeSpeedometer?.visibility = View.GONE

        } else {
            val indexM = IndexValue(
                "--",
                321,
                "--",
                20 * 100f,
                0.5f,
                "#C0C0C0",
                "",
                60
            )

            monitorGaugeSpeedometer?.indexMonitor = indexM
            monitorGaugeSpeedometer?.visibility = View.VISIBLE
        }


    }


    /**
     * Hands the station to the inner adapter and signals the change on the wrapped adapter the
     * RecyclerView holds; before onViewCreated or after onDestroyView both fields are null and
     * nothing happens.
     */
    protected fun buildMonitorsViews(station: Station) {
        LogUtil.e("")
        mMonitorsByGroupExpandableAdapter?.setStation(station)
        mWrappedAdapter?.notifyDataSetChanged()
    }

    /**
     * Starts the tour on the toolbar. Each dismissal asks the sequence for the next target from
     * the dismissed view's id and the swipe direction. If that id is valid and not last, the
     * shared builder is retargeted and a new guide view is shown. Otherwise the builder is still
     * regenerated for that id, which for monitorCharts opens a chart, and the current guide view
     * is dismissed. Arrow taps dismiss with their argument, skip taps with null.
     */
    override fun showUserGuide() {
        currentTargetViewId = R.id.toolbar

        // Arrays.asList returns a fixed-size list; these ids are what the sequence steps through.
        val showcaseQueue: MutableList<Int> = Arrays.asList(
            R.id.toolbar,
            AppR.id.llStationInfo,
            AppR.id.menu_StationFav,
            AppR.id.indexGaugeSpeedometer,
            AppR.id.rvMonitorsByGroupExpandable,
            AppR.id.ivPollutantInfo,
            AppR.id.ivMonitorChart,
            AppR.id.monitorCharts
        )

        val guideViewSequence = GuideViewSequence()
        guideViewSequence.showcaseQueue = showcaseQueue

        val listener =
            GuideView.ArrowClickListener {

                LogUtil.e("ArrowClickListener:"
                        + it.name + " currentTargetView: " + ResourceUtils.getResourceNameById(currentTargetViewId))

                guideView.dismiss(it);
            }

        val onSkipTap =
            GuideView.SkipTapped {
                LogUtil.e("onSkipTapped: currentTargetView: " + ResourceUtils.getResourceNameById(currentTargetViewId))
                guideView.dismiss(null)
            }

        val guideListener =
            GuideListener { view, direction ->
                LogUtil.e(
                    "DismissedTargetView: " + ResourceUtils.getResourceNameById(
                        view.id
                    ) + " direction: " +direction +" to show-> " + ResourceUtils.getResourceNameById(
                        guideViewSequence.getShowcaseByTargetId_Direction(
                            view.id,
                            direction
                        )
                    )
                )
                currentTargetViewId =
                    guideViewSequence.getShowcaseByTargetId_Direction(view.id, direction)

                if (currentTargetViewId != -1 && !guideViewSequence.isLast(currentTargetViewId)) {
                    generateGuideViewByViewId(currentTargetViewId)
                    guideView = builderGuideView.build()
                    guideView.show()
                } else {
                    // for last view in queue
                    generateGuideViewByViewId(currentTargetViewId)
                    guideView.dismiss(null)
                    LogUtil.e("currentTargetViewId------1111")
                }

            }
        // The builder is kept in builderGuideView so generateGuideViewByViewId can retarget the
        // same instance while the arrow, skip and dismiss listeners set here stay attached.
        builderGuideView = GuideView.Builder(activity)
            .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.center)
            .setDismissType(DismissType.anywhere)
            .setArrowClickListener(listener)
            .setOnSkipTapped(onSkipTap)
            .setGuideListener(guideListener)
            .setTargetView(activity?.findViewById<View>(R.id.toolbar))
            .setTitle(getString(AppR.string.user_guide_dashboard_screen_title))
            .setContentText(getString(AppR.string.user_guide_dashboard_screen))

        guideView = builderGuideView.build()
        guideView.show()
    }


    /**
     * Mutates the shared builder with the target view, title and text for the given id, and
     * returns that same builder; the listener ignores the result and calls build itself. Toolbar
     * and favorites targets are looked up inside the activity's toolbar, and all others inside
     * this fragment's view. The toolbar case throws through `!!` if the activity has no toolbar.
     */
    private fun generateGuideViewByViewId(currentTargetViewId: Int): GuideView.Builder {

        LogUtil.e("generateGuideView for:" + ResourceUtils.getResourceNameById(currentTargetViewId))


        val v = activity?.findViewById<View>(R.id.toolbar)
        val currentView = view
        when (currentTargetViewId) {

            R.id.toolbar ->
            builderGuideView.setTargetView(v?.findViewById<View>(R.id.toolbar)!!)
                .setTitle(getString(AppR.string.user_guide_dashboard_screen_title))
                .setContentText(getString(AppR.string.user_guide_dashboard_screen))

            AppR.id.menu_StationFav -> builderGuideView.setTargetView(

                v?.findViewById<View>(AppR.id.menu_StationFav)

            )
                .setTitle(getString(AppR.string.add_to_Favorites))
                .setContentText(getString(AppR.string.user_guide_upper_menu_AddToFavorites))

            AppR.id.llStationInfo -> builderGuideView.setTargetView(

                currentView?.findViewById<View>(AppR.id.llStationInfo)
            )
                .setTitle(getString(AppR.string.user_guide_dashboard_screen_title_station_name))
                .setContentText(getString(AppR.string.user_guide_dashboard_screen_station_name))
            AppR.id.ivPollutantInfo -> builderGuideView.setTargetView(

                currentView?.findViewById<View>(AppR.id.ivPollutantInfo)
            )
                .setTitle(getString(AppR.string.user_guide_dashboard_screen_pollutant_info_title))
                .setContentText(getString(AppR.string.user_guide_dashboard_screen_pollutant_info))

            AppR.id.indexGaugeSpeedometer ->
                builderGuideView.setTargetView(

                    currentView?.findViewById<View>(AppR.id.indexGaugeSpeedometer)
                )
                    .setTitle(getString(AppR.string.index))
                    .setContentText(getString(AppR.string.user_guide_dashboard_screen_index_general))

            AppR.id.rvMonitorsByGroupExpandable -> builderGuideView.setTargetView(

                currentView?.findViewById<View>(AppR.id.rvMonitorsByGroupExpandable)
            )
                .setTitle(getString(AppR.string.user_guide_dashboard_screen_title_parameters_list))
                .setContentText(getString(AppR.string.user_guide_dashboard_screen_parameters_list))


            AppR.id.ivMonitorChart ->builderGuideView.setTargetView(



                currentView?.findViewById<View>(AppR.id.ivMonitorChart)

            )
                .setTitle(getString(AppR.string.charts))
                .setContentText(getString(AppR.string.user_guide_dashboard_screen_show_charts))


            // The target is an unattached placeholder view with id -1. Then the first monitor
            // passing isMonitorGoodToShow(false) is opened through onMonitorItemClick, so reaching
            // this step navigates to a chart. The station must be non-null; if no monitor
            // qualifies, nothing opens.
            AppR.id.monitorCharts -> {

                val placeholderView = View(activity)
                placeholderView.id = -1
                builderGuideView.setTargetView(placeholderView)
                    .setTitle("!!!")
                    .setContentText("")

                for (monitor in station!!.monitors) {
                    if (monitor.isMonitorGoodToShow(false)) {
                        onMonitorItemClick(monitor)
                        break
                    }

                }
                LogUtil.e("Close!!!!")
            }

            else -> {
                // Any id not listed above, including -1 from the sequence, gets only the
                // placeholder target and no navigation.
                val placeholderView = View(activity)
                placeholderView.id = -1

                builderGuideView.setTargetView(placeholderView)
                    .setTitle("!!!")
                    .setContentText("")
                LogUtil.e(" default Close!!!!")
            }
        }

        return builderGuideView
    }

    companion object {
        @JvmField
        val TAG: String = StationDashboardScrollVerticalFragment::class.java.simpleName
        @JvmStatic
        val TAG_Test: String = StationDashboardScrollVerticalFragment::class.java.simpleName


        @JvmStatic
        fun newInstance(station:Station, pollutantModeDrawMap: PollutantModeDrawMap?): StationDashboardScrollVerticalFragment {
            val fragment = StationDashboardScrollVerticalFragment()
            StationDashboardBaseFragment.newInstance(
                fragment,
                station.stationId!!,
                station.regionId,
                pollutantModeDrawMap
            )
            return fragment
        }

        /**
         * Creates a new instance of this fragment with the two given string arguments.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): StationDashboardScrollVerticalFragment {
            // Stores the two strings in the arguments under "param1" and "param2"; no station data
            // is passed this way.
            val fragment = StationDashboardScrollVerticalFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceWorking(station:Station, pollutantModeDrawMap: PollutantModeDrawMap?): StationDashboardScrollVerticalFragment {
            val fragment = StationDashboardScrollVerticalFragment()
            return StationDashboardBaseFragment.newInstance(
                fragment,
                station.stationId!!,
                station.regionId,
                pollutantModeDrawMap
            ) as StationDashboardScrollVerticalFragment
        }
    }




}
