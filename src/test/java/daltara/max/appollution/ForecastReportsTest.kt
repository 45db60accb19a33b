/*
 * Robolectric tests of the forecast screen, opened from the drawer item "Forecast", and of the
 * reports grid opened from the toolbar. Each test starts the app with UiSteps.mainScreen(), opens
 * the screen, and then waits with waitUntil or idle for the replies that fill it. Several tests
 * first change the server through AppHost: they stop it, hold its replies, or replace it with one
 * that answers an edited body, to cover failed and late replies. Forecast tabs are switched on the
 * TabLayout, and table pages are read back as rows of cell texts.
 */
package daltara.max.appollution

import android.graphics.Color
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import daltara.max.apiadapter.models.DateParts
import daltara.max.apiadapter.network.ApiClient
import daltara.max.appollution.UiSteps.idle
import daltara.max.appollution.UiSteps.tapMenu
import daltara.max.appollution.UiSteps.waitUntil
import daltara.max.appollution.fragments.FragmentReportDataUniversal
import daltara.max.appollution.modules.forecast.ForecastFragment
import daltara.max.appollution.modules.forecast.WeatherForecastFragment
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.apiadapter.utils.MathUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.util.Calendar

/** The forecast (drawer item "Forecast") and the reports grid (menu_Reports). */
@RunWith(RobolectricTestRunner::class)
class ForecastReportsTest {

    private fun openForecast(map: MapGoogleActivity): View {
        // The fragment is looked up by ForecastFragment.TAG straight after the tap, so the drawer
        // tap must already have committed it.
        UiSteps.tapDrawer(map, "Forecast")
        return map.supportFragmentManager.findFragmentByTag(ForecastFragment.TAG)!!.requireView()
    }

    /** Taps the tab and returns the page's view once it shows. */
    private fun tab(forecast: View, position: Int, id: Int): View {
        // Selecting a tab moves the ViewPager2; the page's views may only exist once the page is
        // created, hence the wait.
        forecast.findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)!!.select()
        waitUntil { forecast.findViewById<View>(id)?.isShown == true }
        return forecast.findViewById(id)
    }

    /**
     * Turns each TableRow into the texts of its TextView cells; other children of the table and
     * non-text cells are skipped.
     */
    private fun rows(table: TableLayout) = (0 until table.childCount).map { table.getChildAt(it) }.filterIsInstance<TableRow>()
            .map { row -> (0 until row.childCount).mapNotNull { (row.getChildAt(it) as? TextView)?.text?.toString() } }

    @Test
    fun forecastTabsAreFilledFromTheServer() {
        val forecast = openForecast(UiSteps.mainScreen())
        val day1 = forecast.findViewById<TextView>(R.id.day_1)
        waitUntil { day1.text.isNotEmpty() }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0..6; for
        // example Tuesday, 3, becomes 2.
        assertEquals(WeatherForecastFragment().getDayByNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1), day1.text)
        assertTrue(forecast.findViewById<TextView>(R.id.forecast_day_5).text.startsWith("Highs near"))
        val alerts = forecast.findViewById<TextView>(R.id.general_alerts_title)
        assertEquals("Air quality advisories", alerts.text)
        assertEquals(Color.parseColor("#C62828"), alerts.currentTextColor)
        assertEquals(2, forecast.findViewById<TextView>(R.id.general_alerts_content).text.lines().size)
        assertEquals("Burn ban", forecast.findViewById<TextView>(R.id.fire_registration_title).text)

        val penman = tab(forecast, 1, R.id.penman_table) as TableLayout
        // Three rows once filled: row 0 ends with the header text, and row 1 ends with the area
        // name after cells that all parse as positive numbers.
        waitUntil { rows(penman).size == 3 }
        assertEquals("אזור", rows(penman)[0].last())
        assertEquals("Portland Metro", rows(penman)[1].last())
        assertTrue(rows(penman)[1].dropLast(1).all { it.toDouble() > 0 })

        val temp = tab(forecast, 2, R.id.temp_table) as TableLayout
        // The temperature table fills eight rows; row 2 starts with a range and ends with a
        // station name followed by its unit on a new line.
        waitUntil { rows(temp).size == 8 }
        assertEquals("משקעים", rows(temp)[0][0])
        assertEquals("Portland SE Lafayette \n(°F)", rows(temp)[2].last())
        assertEquals("0 - 6", rows(temp)[2][0])

        // Setting the pager directly must move the tab selection back to the first tab.
        forecast.findViewById<ViewPager2>(R.id.view_pager2).currentItem = 0
        idle(300)
        assertEquals(0, forecast.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
    }

    @Test
    fun forecastWithTheServerDownKeepsItsEmptyPages() {
        val map = UiSteps.mainScreen()
        // With the server stopped before the screen opens, each page is expected to keep its empty
        // state.
        AppHost.stopServer()
        val forecast = openForecast(map)
        idle()
        assertEquals("", forecast.findViewById<TextView>(R.id.day_1).text.toString())
        assertEquals(0, (tab(forecast, 1, R.id.penman_table) as TableLayout).childCount)
        idle()
        assertEquals(0, (tab(forecast, 2, R.id.temp_table) as TableLayout).childCount)
        idle()
    }

    private fun openReport(map: MapGoogleActivity, position: Int): ListView {
        tapMenu(map, R.id.menu_Reports)
        val grid = map.findViewById<GridView>(R.id.gvReports)
        // performItemClick needs a row view, so one is made from the adapter for that position.
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
        idle(300)
        // single() fails if no report fragment, or more than one, is attached.
        val report = map.supportFragmentManager.fragments.filterIsInstance<FragmentReportDataUniversal>().single()
        return report.requireView().findViewById(R.id.lvReportData)
    }

    @Test
    fun reportsGridOpensAReportWithTheStationsValues() {
        val map = UiSteps.mainScreen()
        val list = openReport(map, 3)
        val menu = map.findViewById<Toolbar>(R.id.toolbar).menu
        // Neither the wind item nor the favourite item shows over a report.
        assertFalse(menu.findItem(R.id.menu_Wind).isVisible || menu.findItem(R.id.menu_StationFav).isVisible)
        assertEquals("PM2.5 (24-h average)", map.findViewById<TextView>(R.id.tvReportTitle).text)
        waitUntil { list.adapter != null }
        assertEquals(5, list.adapter.count)
        @Suppress("UNCHECKED_CAST")
        val first = list.adapter.getItem(0) as Map<String, String>
        assertEquals("Portland SE Lafayette", first["station"])
        // The expected average comes from the same endpoint: the 24 hours ending at the current
        // hour, with minutes, seconds and milliseconds set to zero.
        val now = Calendar.getInstance().apply { set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val to = DateParts(now.time).toString()
        now.add(Calendar.HOUR_OF_DAY, -24)
        val hourly = ApiClient.getApi().getStationDataAverageByChannelId(101, 2, DateParts(now.time).toString(), to, 60)
                .execute().body()!!.monitors[0].monitorValuesList.map { it.value }
        // Hourly averages over 24 hours give 24 values.
        assertEquals(24, hourly.size)
        // Rounds to one decimal; for example 12.34 becomes round(123.4) = 123, then 12.3,
        // formatted as the app formats values.
        val average = MathUtil.getValueStringRepresentationWithCheckIntOrFloat(Math.round(hourly.average() * 10) / 10f)
        assertTrue(first["values"]!!.startsWith("PM2.5: $average µg/m³, "))
    }

    @Test
    fun reportWithTheServerDownSaysTheConnectionFailed() {
        val map = UiSteps.mainScreen()
        AppHost.stopServer()
        openReport(map, 0)
        val message = map.findViewById<TextView>(R.id.tvReportEmpty)
        waitUntil { message.text == RuntimeEnvironment.getApplication().getString(R.string.error_connection_failed) }
    }

    @Test
    fun forecastClosedBeforeItsRepliesArriveTakesItsPagesAlongAndDoesNotCrash() {
        val map = UiSteps.mainScreen()
        // Replies are held back until the returned object is counted down below, so the pages
        // close while their requests are still pending.
        val held = AppHost.holdReplies()
        val forecast = openForecast(map)
        tab(forecast, 1, R.id.penman_table)
        tab(forecast, 2, R.id.temp_table)
        map.onBackPressed()
        idle(300)
        // No fragment from the forecast package may remain after back.
        assertEquals(listOf<Any>(), map.supportFragmentManager.fragments.filter { it.javaClass.name.contains(".forecast.") })
        // The replies arrive after their fragments are gone; the test passes if idling then throws
        // nothing.
        held.countDown()
        idle()
    }

    @Test
    fun temperatureTableShowsAStationNameWithoutParenthesesAsItIs() {
        val map = UiSteps.mainScreen()
        val host = RuntimeEnvironment.getApplication().getString(R.string.HostName)
        // Fetches the live reply and strips " (°F)" from it, so the station name arrives without
        // parentheses.
        val body = URL("${host}v1/envista/forecast/latest").readText().replace(" (°F)", "")
        AppHost.stopServer()
        // A server on the same port answers with the edited body; the finally block stops it even
        // when an assert fails.
        val server = AppHost.answering(body, URL(host).port)
        try {
            val temp = tab(openForecast(map), 2, R.id.temp_table) as TableLayout
            waitUntil { rows(temp).size == 8 }
            assertEquals("Portland SE Lafayette", rows(temp)[2].last())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun forecastOpenedAgainOverContactUsStaysShown() {
        val map = UiSteps.mainScreen()
        UiSteps.tapDrawer(map, "Contact us")
        UiSteps.tapDrawer(map, "Forecast")
        // Tapping Forecast again while it is shown must not hide or remove it.
        UiSteps.tapDrawer(map, "Forecast")
        assertTrue(map.supportFragmentManager.findFragmentByTag(ForecastFragment.TAG)?.isVisible == true)
    }
}
