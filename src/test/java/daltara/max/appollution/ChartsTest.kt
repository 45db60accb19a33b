package daltara.max.appollution

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.google.gson.JsonParser
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.models.DateParts
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.Widget
import daltara.max.appollution.UiSteps.mainScreen
import daltara.max.appollution.UiSteps.tapMenu
import daltara.max.appollution.UiSteps.waitUntil
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.modules.DateTimeSublimePickerDialogFragment
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.modules.monitorChart.ChartAriaFragment
import daltara.max.appollution.modules.monitorChart.ChartIndexFragment
import daltara.max.appollution.modules.monitorChart.MonitorChartsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The chart screens that a station's dashboard opens (a monitor's charts by range, one monitor's
 * chart, the index chart), their marker, the date picker and the forecast point chart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ChartsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun station(id: Int) = EnvistaDataManager.getInstance().loadedRegions.regions.flatMap { it.stationsList }.first { it.stationId == id }

    /** From the start, opens the dashboard of the first station of the list (101). */
    private fun dashboard(): MapGoogleActivity {
        val map = mainScreen()
        tapMenu(map, R.id.menu_List)
        shadowOf(map.findViewById<ListView>(R.id.lvStations)).performItemClick(0)
        idle()
        return map
    }

    /** Taps the row of the monitor of that name on the dashboard. */
    private fun tapDashboardRow(name: String, map: MapGoogleActivity = dashboard()): MapGoogleActivity {
        val rows = map.findViewById<RecyclerView>(R.id.rvMonitorsByGroupExpandable)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvMonitorName)?.text?.toString() == name }.performClick()
        idle()
        return map
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun values(chart: CombinedChart) = chart.data.dataSets[0].entries.map { it.y }

    /** The values of a monitor's channel that the server gives for the day of `day` at a time base of an hour. */
    private fun serverValuesOfTheDay(stationId: Int, channelId: Int, day: Calendar): List<Float> {
        val from = day.clone() as Calendar
        from.set(Calendar.HOUR_OF_DAY, 0); from.set(Calendar.MINUTE, 0); from.set(Calendar.SECOND, 0); from.set(Calendar.MILLISECOND, 0)
        val to = from.clone() as Calendar
        to.add(Calendar.DATE, 1)
        val host = RuntimeEnvironment.getApplication().getString(R.string.HostName)
        val url = "${host}v1/envista/stations/$stationId/data/$channelId/daily?timebase=60&from=" +
                "${DateParts(from.time)}&to=${DateParts(to.time)}".replace("+", "%2B")
        val station = JsonParser.parseString(URL(url).readText()).asJsonObject
        return station.getAsJsonArray("monitors")[0].asJsonObject.getAsJsonArray("monitorValuesList").map { it.asJsonObject["value"].asFloat }
    }

    private fun mediumDate(day: Calendar) = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(day.time)

    @Test
    fun monitorChartsShowTheServersValuesOfTheDayForEachRangeAndPrevNextMoveTheDay() {
        val map = tapDashboardRow("PM2.5")
        val fragment = map.supportFragmentManager.findFragmentByTag(MonitorChartsFragment.TAG) as MonitorChartsFragment
        val root = fragment.requireView()
        waitUntil { fragment.lvCharts.adapter?.count == 2 }
        assertEquals("Portland SE Lafayette", text(root, R.id.tvChartStationName))
        assertEquals("PM2.5", text(root, R.id.tvChartMonName))
        val items = (0 until 2).map { fragment.lvCharts.adapter.getView(it, null, fragment.lvCharts) }
        assertEquals(listOf("{Time base: 1 h}", "{Time base: 1 d}"), items.map { text(it, R.id.tvChartTimebase) })
        val today = fragment.calendarForChartRequests.clone() as Calendar
        // Next is hidden on today (the latest value of 00:00 closes yesterday, which the screen then shows)
        val nextOnToday = if (today.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)) View.GONE else View.VISIBLE
        val hourly = values(items[0].findViewById(R.id.chart))
        assertEquals(serverValuesOfTheDay(101, 2, today), hourly)
        assertEquals(mediumDate(today), text(root, R.id.tvChartDate))
        assertEquals("01:00", text(root, R.id.tvChartTimeFrom))
        assertEquals(nextOnToday, root.findViewById<View>(R.id.btChartNext).visibility)

        root.findViewById<View>(R.id.btChartPrev).performClick()
        val yesterday = today.clone() as Calendar
        yesterday.add(Calendar.DATE, -1)
        waitUntil { text(root, R.id.tvChartDate) == mediumDate(yesterday) }
        assertEquals(serverValuesOfTheDay(101, 2, yesterday), values(fragment.lvCharts.adapter.getView(0, null, fragment.lvCharts).findViewById(R.id.chart)))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btChartNext).visibility)

        root.findViewById<View>(R.id.btChartNext).performClick()
        waitUntil { text(root, R.id.tvChartDate) == mediumDate(today) }
        assertEquals(nextOnToday, root.findViewById<View>(R.id.btChartNext).visibility)
    }

    /** The first view under root whose text is `label`. */
    private fun viewWithText(root: View, label: String): View? = when {
        root is TextView && root.text.toString() == label -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), label) }
        else -> null
    }

    @Test
    fun monitorChartsGuideShowsTheToolbarThenTheDatesThenClosesTheScreenAndTurnsItselfOff() {
        val map = dashboard()
        SharedPreferencesManager.getInstance().isShowUserGuide = true
        tapDashboardRow("PM2.5", map)
        val content = map.findViewById<ViewGroup>(android.R.id.content)
        assertTrue(viewWithText(content, "Charts") != null)
        viewWithText(content, ">")!!.performClick()
        idle()
        assertTrue(viewWithText(content, "Measurement date") != null)
        viewWithText(content, ">")!!.performClick()
        idle()
        assertEquals(null, viewWithText(content, ">"))
        assertFalse(SharedPreferencesManager.getInstance().isShowUserGuide)
        assertEquals(0, map.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun indexChartShowsTheServersIndexOfTheDayAndATappedBarsDateAndValue() {
        val fragment = tapDashboardRow("AQI").supportFragmentManager.fragments.last() as ChartIndexFragment
        val chart = fragment.requireView().findViewById<CombinedChart>(R.id.chart)
        waitUntil { chart.data != null }
        val host = RuntimeEnvironment.getApplication().getString(R.string.HostName)
        val day = JsonParser.parseString(URL("${host}v1/envista/index/fast/stations/101/daily").readText()).asJsonObject
        assertEquals(day.getAsJsonArray("indexDateEntryList").map { it.asJsonObject["worstIndex"].asJsonObject["indexValue"].asFloat }, values(chart))
        assertTrue(text(fragment.requireView(), R.id.tvChartMonName).startsWith("Index("))

        val time = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, chart.height / 2f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, chart.height / 2f, 0))
        val first = chart.data.dataSets[0].entries[0].y
        assertEquals(chart.xAxis.valueFormatter.getFormattedValue(0f, chart.xAxis) + "\n " + first.toInt(),
                (chart.marker as View).findViewById<TextView>(R.id.tvChartMarkerValue).text.toString())
    }

    @Test
    fun singleMonitorChartShowsTheServersValuesOfTheDayAndOfThePickedDate() {
        val map = tapDashboardRow("NO2")
        val root = map.supportFragmentManager.fragments.last().requireView()
        val chart = root.findViewById<CombinedChart>(R.id.chart)
        waitUntil { chart.data != null }
        assertEquals("NO2", text(root, R.id.tvChartMonName))
        val shown = Calendar.getInstance()
        shown.time = station(101).getMonitorByPollutantId(1).monitorLatestValue.date
        shown.add(Calendar.SECOND, -10)
        assertEquals(serverValuesOfTheDay(101, 4, shown), values(chart))
        root.findViewById<View>(R.id.llayoutChartDateTime).performClick()
        idle()
        val dialog = map.supportFragmentManager.findFragmentByTag(DateTimeSublimePickerDialogFragment.TAG) as DateTimeSublimePickerDialogFragment
        val picked = Calendar.getInstance()
        picked.add(Calendar.DATE, -3)
        (dialog.requireView() as ViewGroup).getChildAt(0).let { it as DatePicker }
                .updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DATE))
        viewWithText(dialog.requireView(), "OK")!!.performClick()
        waitUntil { text(root, R.id.tvChartDate) == mediumDate(picked) }
        assertFalse(dialog.isAdded)
        waitUntil { values(chart) == serverValuesOfTheDay(101, 4, picked) }
    }

    /** Nothing in the app opens this chart (no map layer gives a variable with a widget), so its own opener does. */
    @Test
    fun forecastPointChartShowsTheGraphSeriesOfTheVariable() {
        val map = mainScreen()
        val host = RuntimeEnvironment.getApplication().getString(R.string.HostName)
        val location = station(101).location
        ChartAriaFragment.showFragment(location.longitude.toDouble(), location.latitude.toDouble(), "PM25", 3, Widget(CallbackKey = "${host}v1/aria", ChartType = 0), map.supportFragmentManager)
        idle()
        val root = map.supportFragmentManager.fragments.last().requireView()
        val chart = root.findViewById<CombinedChart>(R.id.chart)
        waitUntil { chart.data != null }
        assertEquals("PM2.5 µg/m³", text(root, R.id.tvChartMonName))
        val run = JsonParser.parseString(URL("${host}v1/aria/graph?variable=PM25&lat=${location.latitude}&lon=${location.longitude}").readText())
                .asJsonObject.getAsJsonObject("data").getAsJsonObject("PM25").entrySet().first().value.asJsonObject
        assertEquals(run.getAsJsonObject("values").getAsJsonArray("single").map { it.asFloat }, values(chart))
        val first = run.getAsJsonArray("times")[0].asString
        assertEquals(first.substring(8, 10) + "/" + first.substring(5, 7) + "/" + first.substring(0, 4), text(root, R.id.tvChartTimeFrom))
    }

    @Test
    fun datePickerShownWhileTheScreenRotatesOpensAgainOnToday() {
        val map = tapDashboardRow("NO2")
        map.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.llayoutChartDateTime).performClick()
        idle()
        map.recreate()
        idle()
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && viewWithText(it.window!!.decorView, "OK") != null }
        val ok = viewWithText(dialog.window!!.decorView, "OK")!!
        assertEquals(Calendar.getInstance().get(Calendar.DATE), ((ok.parent.parent as ViewGroup).getChildAt(0) as DatePicker).dayOfMonth)
        ok.performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    /** A graph server with no series, one that cannot be reached, and no server at all: no chart, and the app goes on. */
    @Test
    fun forecastPointChartWithoutItsServerOrASeriesDrawsNothing() {
        val map = mainScreen()
        val host = RuntimeEnvironment.getApplication().getString(R.string.HostName)
        val noSeries = AppHost.answering("{\"data\":{}}")
        val location = station(101).location
        for (callbackKey in listOf("http://127.0.0.1:${noSeries.address.port}", "http://127.0.0.1:9", null)) {
            if (callbackKey == null) AppHost.stopServer()
            ChartAriaFragment.showFragment(location.longitude.toDouble(), location.latitude.toDouble(), "PM25", 3,
                    Widget(CallbackKey = callbackKey ?: "${host}v1/aria", ChartType = 0), map.supportFragmentManager)
            UiSteps.idle()
            assertEquals(null, map.supportFragmentManager.fragments.last().requireView().findViewById<CombinedChart>(R.id.chart).data)
        }
        noSeries.stop(0)
    }

    @Test
    fun chartsClosedBeforeTheirRepliesArriveDoNotCrash() {
        val map = dashboard()
        val held = AppHost.holdReplies()
        tapDashboardRow("AQI", map)
        map.onBackPressed()
        tapDashboardRow("PM2.5", map)
        map.onBackPressed()
        val host = RuntimeEnvironment.getApplication().getString(R.string.HostName)
        val location = station(101).location
        ChartAriaFragment.showFragment(location.longitude.toDouble(), location.latitude.toDouble(), "PM25", 3, Widget(CallbackKey = "${host}v1/aria", ChartType = 0), map.supportFragmentManager)
        idle()
        map.onBackPressed()
        idle()
        held.countDown()
        UiSteps.idle()
    }

    @Test
    fun singleMonitorChartOfAStationWithADailyTimeBaseShowsTheMonthsValues() {
        val map = dashboard()
        Station::class.java.getDeclaredField("timeBase").apply { isAccessible = true }.set(station(101), 1440)
        val chart = tapDashboardRow("NO2", map).supportFragmentManager.fragments.last().requireView().findViewById<CombinedChart>(R.id.chart)
        waitUntil { chart.data != null }
        assertTrue(values(chart).isNotEmpty())
    }
}
