package daltara.max.appollution

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.models.Station
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.modules.stationDashboard.StationDashboardScrollVerticalFragment
import daltara.max.appollution.views.MyViews.MonitorGaugeSpeedometer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The station dashboards, from the app's start: the station list (menu_List) opens them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DashboardTest {

    private lateinit var map: MapGoogleActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Taps the item of the toolbar's option menu.
     */
    private fun menu(id: Int) {
        map.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun stations(): List<Station> = Station.getStationsFromRegions(EnvistaDataManager.getInstance().loadedRegions.regions)

    /**
     * Starts the app, opens the station list from the menu and taps the station at this position.
     */
    private fun openDashboardFromList(position: Int): StationDashboardScrollVerticalFragment {
        map = AppHost.start().last() as MapGoogleActivity
        menu(R.id.menu_List)
        val list = map.findViewById<ListView>(R.id.lvStations)
        shadowOf(list).performItemClick(position)
        idle()
        return map.supportFragmentManager.findFragmentByTag("FragmentAboutTahana") as StationDashboardScrollVerticalFragment
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun stationListOpensTheDashboardWithTheGaugeAndTheMonitorGroups() {
        val dashboard = openDashboardFromList(0)
        val station = stations()[0]
        val view = dashboard.requireView()
        assertEquals(station.title, view.findViewById<TextView>(R.id.tvTahanaName).text.toString())
        val gauge = view.findViewById<MonitorGaugeSpeedometer>(R.id.indexGaugeSpeedometer)
        assertEquals(station.indexLatest.worstIndex.indexValue, gauge.indexMonitor!!.indexValue)
        val shown = texts(view.findViewById<RecyclerView>(R.id.rvMonitorsByGroupExpandable)!!)
        for (group in listOf("AQI", "Pollutants", "Meteorology")) {
            assert(group in shown) { "$group in $shown" }
        }
        for (monitor in station.monitors) {
            assert(monitor.name in shown) { "${monitor.name} in $shown" }
        }
    }

    @Test
    fun favouriteIsAddedListedOpenedAndDeleted() {
        val dashboard = openDashboardFromList(1)
        val station = stations()[1]
        menu(R.id.menu_StationFav)
        menu(R.id.menu_MyStations)
        val cards = map.findViewById<RecyclerView>(R.id.rvFavoriteStations)
        assertEquals(1, cards.childCount)
        val card = cards.getChildAt(0)
        assertEquals(station.name, card.findViewById<TextView>(R.id.tvStationName).text.toString())
        assertEquals(station.indexLatest.worstIndex.getIndexValue("Oregon").toString(), card.findViewById<TextView>(R.id.tvValue).text.toString())

        card.performClick()
        idle()
        val opened = map.supportFragmentManager.findFragmentByTag("FragmentAboutTahana")
        assertNotSame(dashboard, opened)
        assertEquals(station.title, opened!!.requireView().findViewById<TextView>(R.id.tvTahanaName).text.toString())

        map.onBackPressed()
        idle()
        card.findViewById<View>(R.id.imgBtDel).performClick()
        idle()
        assertEquals(0, cards.childCount)
    }
}
