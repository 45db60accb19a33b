/*
 * Robolectric tests of the station dashboards and the adapters they use, all starting from the
 * app's main map screen. Each test calls mainScreen() or openDashboardFromList(), which taps the
 * station list and returns the StationDashboardScrollVerticalFragment tagged
 * "FragmentAboutTahana", and then reads its views or taps through them. Later tests build
 * FavoriteStationsRecyclerAdapter, AdapterGridMonitors and FragmentAboutTahanaMeteo directly on a
 * started activity and edit the Station objects that stations() reads from EnvistaDataManager.
 * Those stations are shared state, so every test starts the app before calling stations(). The
 * @Before method resets preferences and static dialog flags, because they outlive a test in the
 * same JVM.
 */
package daltara.max.appollution

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.models.IndexDateEntry
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.MonitorValue
import daltara.max.apiadapter.models.Station
import daltara.max.appollution.UiSteps.mainScreen
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.models.PollutantModeDrawMap
import daltara.max.appollution.modules.favoriteLocations.FavoriteStationsRecyclerAdapter
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.modules.monitorChart.MonitorChartsFragment
import daltara.max.appollution.modules.policy.PolicyFragment
import daltara.max.appollution.modules.pollutantInfo.PollutantInfoFragment
import daltara.max.appollution.modules.stationDashboard.AdapterGridMonitors
import daltara.max.appollution.modules.stationDashboard.FragmentAboutTahanaMeteo
import daltara.max.appollution.modules.stationDashboard.StationDashboardScrollVerticalFragment
import daltara.max.appollution.views.MyViews.GaugeMyView
import daltara.max.appollution.views.MyViews.MonitorGaugeSpeedometer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import java.time.Duration
import java.util.Date

/**
 * The station dashboards, from the app's start: the station list (menu_List) opens them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DashboardTest {

    /**
     * Assigned by mainScreen() or openDashboardFromList() in every test before menu() reads its
     * toolbar; a menu() call before that assignment throws.
     */
    private lateinit var map: MapGoogleActivity

    /**
     * A first start: the preferences and the dialogs' static state outlive a test in this process.
     */
    @Before
    fun newProcess() {
        // Preferences written by an earlier test, such as favourites or the guide flag, would
        // otherwise carry into this one.
        SharedPreferencesManager.getInstance().clear()
        // The field is private and static, so it is made accessible and set on a null receiver;
        // with it true, the tour test expects the user guide to appear on the dashboard after the
        // policy.
        PolicyFragment::class.java.getDeclaredField("isShowUserGuideSimple").apply { isAccessible = true }.setBoolean(null, true)
        for (dialog in listOf(PolicyFragment::class.java, PollutantInfoFragment::class.java)) {
            // Both dialog classes are marked as not shown, so each can be shown again at this
            // start.
            dialog.getDeclaredField("isShown").apply { isAccessible = true }.setBoolean(null, false)
        }
    }

    @After
    fun endTheTour() {
        // Switches the guide preference off after every test, whatever state the test left it in.
        SharedPreferencesManager.getInstance().isShowUserGuide = false
    }

    /**
     * Advances the main looper's fake clock by 500 ms, running posted and delayed tasks that fall
     * due in that window, such as fragment transactions and list binds.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Taps the item of the toolbar's option menu.
     */
    private fun menu(id: Int) {
        // performIdentifierAction dispatches the item as if it had been selected, without opening
        // the overflow menu.
        map.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /**
     * Flattens every loaded region into one list; the tests take list position n to be
     * stations()[n], which the title asserts confirm.
     */
    private fun stations(): List<Station> = Station.getStationsFromRegions(EnvistaDataManager.getInstance().loadedRegions.regions)

    /**
     * Starts the app, opens the station list from the menu and taps the station at this position.
     */
    private fun openDashboardFromList(position: Int): StationDashboardScrollVerticalFragment {
        map = mainScreen()
        menu(R.id.menu_List)
        val list = map.findViewById<ListView>(R.id.lvStations)
        // Goes through the ListView's item click listener, as a tap on the row would.
        shadowOf(list).performItemClick(position)
        idle()
        return map.supportFragmentManager.findFragmentByTag("FragmentAboutTahana") as StationDashboardScrollVerticalFragment
    }

    /**
     * Collects the text of every TextView under the view, depth first; views that are neither
     * TextViews nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun stationListOpensTheDashboardWithTheGaugeAndTheMonitorGroupsGreyWithoutAnIndex() {
        val dashboard = openDashboardFromList(0)
        val station = stations()[0]
        val view = dashboard.requireView()
        assertEquals(station.title, view.findViewById<TextView>(R.id.tvTahanaName).text.toString())
        val gauge = view.findViewById<MonitorGaugeSpeedometer>(R.id.indexGaugeSpeedometer)
        // The gauge is expected to carry the index value of the station's worst index.
        assertEquals(station.indexLatest.worstIndex.indexValue, gauge.indexMonitor!!.indexValue)
        // Only bound rows are children of the RecyclerView, so finding every group and monitor
        // name depends on the tall screen set in @Config.
        val shown = texts(view.findViewById<RecyclerView>(R.id.rvMonitorsByGroupExpandable)!!)
        for (group in listOf("AQI", "Pollutants", "Meteorology")) {
            assertTrue("$group in $shown", group in shown)
        }
        for (monitor in station.monitors) {
            assertTrue("${monitor.name} in $shown", monitor.name in shown)
        }

        // a station without an index: the grey gauge with no value
        map.onBackPressed()
        // Clearing the index on the shared Station object before the tap makes the new dashboard
        // build its gauge from no index.
        stations()[2].indexLatest = null
        shadowOf(map.findViewById<ListView>(R.id.lvStations)).performItemClick(2)
        idle()
        val grey = map.supportFragmentManager.findFragmentByTag("FragmentAboutTahana")!!.requireView()
            .findViewById<MonitorGaugeSpeedometer>(R.id.indexGaugeSpeedometer).indexMonitor!!
        // With no index the gauge's monitor is expected to have this colour and this
        // indexValueByFlavor.
        assertEquals(listOf("#C0C0C0", 2000), listOf(grey.color, grey.indexValueByFlavor))
    }

    @Test
    fun favouriteIsAddedListedOpenedAndDeleted() {
        val dashboard = openDashboardFromList(1)
        val station = stations()[1]
        val favourite = map.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_StationFav)
        // Before the tap the item is visible and offers to add, so the station is not yet a
        // favourite.
        assertEquals(listOf(true, "Add to favourites"), listOf(favourite.isVisible, favourite.title.toString()))
        menu(R.id.menu_StationFav)
        menu(R.id.menu_MyStations)
        val cards = map.findViewById<RecyclerView>(R.id.rvFavoriteStations)
        // Exactly one card, since the preferences were cleared before the test and only this
        // station was added.
        assertEquals(1, cards.childCount)
        val card = cards.getChildAt(0)
        assertEquals(station.name, card.findViewById<TextView>(R.id.tvStationName).text.toString())
        // The card shows the worst index's value for the flavour passed to getIndexValue, as text.
        assertEquals(station.indexLatest.worstIndex.getIndexValue("Oregon").toString(), card.findViewById<TextView>(R.id.tvValue).text.toString())

        card.performClick()
        idle()
        val opened = map.supportFragmentManager.findFragmentByTag("FragmentAboutTahana")
        // A tapped card opens a new dashboard fragment instead of reusing the first one.
        assertNotSame(dashboard, opened)
        assertEquals(station.title, opened!!.requireView().findViewById<TextView>(R.id.tvTahanaName).text.toString())

        map.onBackPressed()
        idle()
        // The card view found earlier is still used; its delete button must empty the same
        // RecyclerView.
        card.findViewById<View>(R.id.imgBtDel).performClick()
        idle()
        assertEquals(0, cards.childCount)
        // Once the map screen is back, the favourite item is hidden, so it shows only over a
        // dashboard.
        menu(R.id.menu_Map)
        assertFalse(map.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_StationFav).isVisible)
    }

    /** The tiles' chart taps are ChartsTest's way to its screens; the info icon opens the pollutant's info. */
    @Test
    fun infoIconOpensThePollutantInfo() {
        val dashboard = openDashboardFromList(0)
        // The row is found by its monitor name rather than by position, so group order does not
        // matter.
        val rows = dashboard.requireView().findViewById<RecyclerView>(R.id.rvMonitorsByGroupExpandable)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvMonitorName)?.text?.toString() == "O3" }
            .findViewById<View>(R.id.ivPollutantInfo).performClick()
        idle()
        // last() is the fragment added most recently, which must be the info dialog.
        assertTrue(map.supportFragmentManager.fragments.last() is PollutantInfoFragment)
    }

    @Test
    fun tourAfterTheStartPolicyGoesBackAndForthSkipsAndEndsOnAChart() {
        map = mainScreen()
        val policy = map.supportFragmentManager.findFragmentByTag("PolicyFragment") as DialogFragment
        // Continuing the policy clears the way for the tour; newProcess set isShowUserGuideSimple
        // to true beforehand.
        policy.dialog!!.findViewById<View>(R.id.btContinue).performClick()
        idle()
        menu(R.id.menu_List)
        val list = map.findViewById<ListView>(R.id.lvStations)
        shadowOf(list).performItemClick(0)
        idle()
        // The GuideView is added directly to the content frame; singleOrNull gives null when no
        // guide is shown, and also when more than one is.
        fun guide() = map.findViewById<ViewGroup>(android.R.id.content).let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<GuideView>().singleOrNull() }
        fun tap(label: String) {
            // Depth-first search of the guide for a Button whose text equals the label, such as
            // ">", "<" or "Skip".
            fun find(v: View): View? = if (v is Button && v.text == label) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(guide()!!)!!.performClick()
            idle()
        }
        // The step's title is taken to be the first text found in the guide.
        fun title() = texts(guide()!!).first()

        assertEquals(map.getString(R.string.user_guide_dashboard_screen_title), title())
        tap(">")
        assertEquals(map.getString(R.string.user_guide_dashboard_screen_title_station_name), title())
        tap(">")
        assertEquals(map.getString(R.string.add_to_Favorites), title())
        // Going back returns to the station-name step, so the tour keeps its position between
        // steps.
        tap("<")
        assertEquals(map.getString(R.string.user_guide_dashboard_screen_title_station_name), title())
        tap("Skip")
        // Skip removes the guide from the content frame.
        assertNull(guide())

        // the next dashboard shows it again, and its last step opens the chart of the first monitor
        map.onBackPressed()
        idle()
        shadowOf(list).performItemClick(0)
        idle()
        // Seven forward taps from the first step run through the whole tour, and the last one is
        // expected to open a MonitorChartsFragment.
        repeat(7) { tap(">") }
        assertTrue(map.supportFragmentManager.fragments.last() is MonitorChartsFragment)
    }

    /**
     * Returns the solid colour of a view's background, or null when the background is not a
     * GradientDrawable or has no colour.
     */
    private fun colour(view: View) = (view.background as? GradientDrawable)?.color?.defaultColor

    /** Favourite cards bound in turn, as the list binds and recycles them: each shows its own colour and station only. */
    @Test
    fun favouriteCardsShowTheirOwnColoursAndRecycledOnesNothingOfTheStationBefore() {
        map = mainScreen()
        // Destructures the first two stations; the second loses its index so a card without one is
        // bound as well.
        val (indexed, measured) = stations()
        measured.indexLatest = null
        val adapter = FavoriteStationsRecyclerAdapter(listOf(indexed, measured), object : FavoriteStationsRecyclerAdapter.OnFavoriteStationClickListener {
            override fun onFavoriteStationClick(v: View, station: Station) {}
        })
        // Creates one holder per position and binds it by hand, as RecyclerView would, using a
        // throwaway FrameLayout as the parent.
        val holders = (0..1).map { adapter.onCreateViewHolder(FrameLayout(map), adapter.getItemViewType(it)).apply { adapter.onBindViewHolder(this, it) } }
        fun text(card: Int, id: Int) = holders[card].itemView.findViewById<TextView>(id).text.toString()
        fun shown() = listOf(text(0, R.id.tvDateTime), text(1, R.id.tvValue), text(1, R.id.tvDateTime))
        // The index box takes the colour of the worst index while the card's own background stays
        // white.
        assertEquals(listOf(Color.parseColor(indexed.indexLatest.worstIndex.color), map.getColor(R.color.white)),
            listOf(colour(holders[0].itemView.findViewById(R.id.llIndexValue)), colour(holders[0].itemView)))
        // On the first bind, none of the three checked texts is empty.
        assertFalse("" in shown())

        // recycled for a station whose index is not valid, and for one without monitors to show
        indexed.indexLatest = Gson().fromJson("""{"worstIndex":{"pollutantId":321,"value":-9999,"indexValue":-9999,"color":"#C0C0C0"}}""", IndexDateEntry::class.java)
        // With every monitor inactive, the second station has nothing to show.
        measured.monitors.forEach { it.isActive = false }
        (0..1).forEach { adapter.onBindViewHolder(holders[it], it) }
        // Rebinding the same holders stands for recycling: the texts from the earlier stations
        // must be cleared, not kept.
        assertEquals(listOf("", "", ""), shown())
        // The recycled card without an index must also lose the index box background.
        assertNull(holders[1].itemView.findViewById<View>(R.id.llIndexValue).background)
    }

    /** The monitors' grid (the other dashboards'): each tile keeps its colour, a recycled wind tile loses its arrow. */
    @Test
    fun monitorGridTilesKeepTheirOwnColoursAndRecycledOnesNoArrow() {
        map = mainScreen()
        val station = stations()[0]
        val parent = FrameLayout(map)
        var grid = AdapterGridMonitors(map, station)
        val colours = mutableListOf<Int?>()
        // Records each tile's colour as it is created; the next assert compares them once all
        // tiles exist, so building later tiles must not change earlier ones.
        val tiles = (0 until grid.count).map { grid.getView(it, null, parent).also { tile -> colours += colour(tile) } }
        // More than one distinct colour shows the tiles are not all painted the same.
        assertTrue(colours.toSet().size > 1)
        assertEquals(colours, tiles.map { colour(it) })

        // Index of the wind tile, the item whose pollutantId is 19.
        val wind = (0 until grid.count).first { grid.getItem(it).pollutantId == 19 }
        val value = tiles[wind].findViewById<TextView>(R.id.tvMonitorValue)
        assertTrue(value.background is BitmapDrawable)
        // Passing the wind tile as convertView for position 0 must clear the arrow bitmap from its
        // value view.
        grid.getView(0, tiles[wind], parent)
        assertNull(value.background)

        // monitors no longer shown are removed: the wind direction stays hidden, a null entry is a gap
        station.getMonitorByPollutantId(2).isActive = false
        station.monitors.add(null)
        grid = AdapterGridMonitors(map, station)
        grid.removeUnusedMonitors()
        val ids = (0 until grid.count).map { grid.getItem(it)?.pollutantId }
        // The wind entry and the null gap are expected to end the list, in that order.
        assertEquals(listOf(19, null), ids.takeLast(2))
        assertFalse(2 in ids)

        // a redirect monitor whose monitor of the same pollutant has no value yet
        val other = stations()[1]
        // Clears the value of the station's own monitor for pollutant 21, then adds a redirect
        // monitor for the same pollutant that does have a value.
        other.getMonitorByPollutantId(21).monitorLatestValue = null
        other.monitors.add(Gson().fromJson("""{"pollutantId":21,"name":"PM2.5","active":true,"redirect":true}""", Monitor::class.java)
            .apply { monitorLatestValue = MonitorValue(Date(), 10f, true) })
        // No assert follows: binding every tile for this station must simply not throw.
        grid = AdapterGridMonitors(map, other)
        (0 until grid.count).forEach { grid.getView(it, null, parent) }
    }

    /** The meteorology dashboard: its lists hold each monitor once after an update, and rain gets its title back. */
    @Test
    fun meteorologyDashboardListsEachMonitorOnceAndTitlesRainAgain() {
        map = mainScreen()
        val station = stations()[0]
        val meteo = FragmentAboutTahanaMeteo.newInstance(station, PollutantModeDrawMap())
        // commitNow attaches the fragment at once, so its view exists on the next line.
        map.supportFragmentManager.beginTransaction().add(R.id.content_frame, meteo).commitNow()
        val grid = meteo.requireView().findViewById<GridView>(R.id.gvMonitors)
        val first = grid.adapter
        // The grid's adapter is replaced after the first layout, so the test waits until a
        // different adapter instance is set.
        UiSteps.waitUntil { grid.adapter !== first }
        assertEquals(4, meteo.requireView().findViewById<ListView>(R.id.lvMet).adapter.count)

        // Builds an active monitor with units "in" and a value taken now.
        fun monitor(id: Int, value: Float) = Monitor().apply { pollutantId = id; isActive = true; units = "in"; monitorLatestValue = MonitorValue(Date(), value, true) }
        station.monitors.addAll(listOf(monitor(37, 0.2f), monitor(38, 500f)))
        // The two new monitors are sorted in before the views are built from the station.
        meteo.sortMadads(station)
        meteo.buildMeteorologyViews(station)
        val title = meteo.requireView().findViewById<TextView>(R.id.tvRainTitle)
        assertEquals("Srad", title.text.toString())
        // Raising the pollutant 37 value from 0.2 to 3 and rebuilding is expected to bring back
        // the rain title.
        station.monitors.first { it.pollutantId == 37 }.monitorLatestValue = MonitorValue(Date(), 3f, true)
        meteo.buildMeteorologyViews(station)
        assertEquals(map.getString(R.string.rain), title.text.toString())
    }

    /** The gauge maps a value of its input range proportionally onto its output. */
    @Test
    fun gaugeMapsAValueProportionally() {
        // Worked case: 5 lies halfway through 0..10, so it maps to 50 on an output of 100.
        assertEquals(50f, GaugeMyView(RuntimeEnvironment.getApplication()).convert(5, 0, 10, 100), 0f)
    }
}
