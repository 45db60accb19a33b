/*
 * Starts the app and tests the main screen's map: station marker colours, a marker tap, the region
 * progress, the advisory banner, the tile layers and boundaries, the forecast and pollutant modes,
 * the map type, and the marker, legend and monitor-legend drawings. GraphicsMode NATIVE draws real
 * pixels, so colours are read from the marker icons that PlayServicesMaps.markerIcons keeps by
 * station name and from the drawn map view itself. start sets activity and map, then waits until
 * every station has an icon. until pumps the main looper in 100 ms steps, for up to 15 seconds,
 * because answers and tiles arrive on other threads. The mode tests read
 * MapBaseFragment.pollutantModeDrawMap through the class, not through the fragment.
 */
package daltara.max.appollution.modules.map

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.Transformation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.models.Advisory
import daltara.max.apiadapter.models.IndexValue
import daltara.max.apiadapter.models.PollutantInfo
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.layers.Properties
import daltara.max.apiadapter.network.ApiClient
import daltara.max.appollution.AppHost
import daltara.max.appollution.R
import daltara.max.appollution.models.DrawMapMode
import daltara.max.appollution.views.MyViews.LegendView
import daltara.max.appollution.views.MyViews.MapModeButton
import daltara.max.appollution.views.MyViews.MonitorLegend
import daltara.max.appollution.views.MyViews.SmileGradientDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import playservicesmaps.PlayServicesMaps
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * The main screen's map, from the app's start: the stations, a marker's tap, the progress, the
 * advisory banner, the layers, the legend, the mode buttons and the map type.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class MapTest {

    /**
     * Set by start; only tests that call start first may use it.
     */
    private lateinit var activity: MapGoogleActivity
    private lateinit var map: MapGoogleFragment

    private fun start() {
        activity = AppHost.start().last() as MapGoogleActivity
        map = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as MapGoogleFragment
        // Icons are keyed by station name, so equal sizes show that every station has been drawn.
        until { PlayServicesMaps.markerIcons().size == stations().size }
    }

    /**
     * Advances the main looper's clock by 100 ms and runs whatever falls due in that time,
     * including delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Answers and tiles arrive on other threads: idles the main looper until the condition holds. */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            // Checked before each pass, so the test fails once 15 seconds have gone by while the
            // condition still does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(20)
        }
    }

    private fun stations(): List<Station> = Station.getStationsFromRegions(EnvistaDataManager.getInstance().loadedRegions.regions)

    private fun view(id: Int): View = map.requireView().findViewById(id)

    /** The colour of a marker's icon (the lower left of its disc), as a user sees it. */
    private fun iconColours(): Map<String, Int> = PlayServicesMaps.markerIcons().mapValues { (_, icon) ->
        0xFFFFFF and icon.getPixel(icon.width / 4, icon.height * 3 / 4)
    }

    /**
     * Masks off the alpha so colours compare as plain RGB; for example, "#00E400" gives 0x00E400.
     */
    private fun rgb(hex: String) = 0xFFFFFF and Color.parseColor(hex)

    private fun mapView(): View = (map.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).requireView()

    /**
     * Draws the whole map view into a new bitmap and reads the pixel at the place's screen point,
     * so a tile or a boundary counts only if it is really drawn there.
     */
    private fun mapPixel(at: LatLng): Int {
        val view = mapView()
        val point = map.googleMap.projection.toScreenLocation(at)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(point.x, point.y)
    }

    @Test
    fun stationsAreDrawnInTheirIndexColoursAfterTheRegionsProgress() {
        start()
        val colours = iconColours()
        for (station in stations()) {
            // The station's name is the assertion message. The expected colour is that of the
            // worst index in the station's latest values.
            assertEquals(station.name, rgb(station.indexLatest.worstIndex.color), colours[station.name])
        }
        until { map.progressBar.visibility == View.GONE }
        // Once both regions have loaded, the counter reads 2 and the text reads "2/2 regions", and
        // the dialog is closed.
        assertEquals(2, map.progressStatusValue())
        assertEquals("2/2 regions", map.tvProgressBar.text.toString())
        assertFalse(map.progressMarkersDialog.isShowing)
    }

    @Test
    fun tapOnAStationMarkerOpensItsDashboard() {
        start()
        val station = stations().first { it.name == "Eugene Amazon Park" }
        val point = map.googleMap.projection.toScreenLocation(LatLng(station.location.latitude.toDouble(), station.location.longitude.toDouble()))
        val y = point.y - 10f // the icon stands above its place
        // A down and an up at the same point make a tap on the map view, 10 pixels above the
        // station's place.
        mapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x.toFloat(), y, 0))
        mapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x.toFloat(), y, 0))
        // The dashboard is added under this tag and gets its view later, so the wait is on the
        // view.
        until { activity.supportFragmentManager.findFragmentByTag("FragmentAboutTahana")?.view != null }
        val dashboard = activity.supportFragmentManager.findFragmentByTag("FragmentAboutTahana")!!
        assertEquals(station.title, dashboard.requireView().findViewById<TextView>(R.id.tvTahanaName).text.toString())
    }

    @Test
    fun advisoryBannerFlipsItsPagesAndItsButtonsWork() {
        start()
        val flipper = view(R.id.viewFlipperAdvisory) as ViewFlipper
        until { flipper.childCount == 2 }
        assertEquals(View.VISIBLE, map.advisoryLayout.visibility)
        // Each advisory is one TextView page of the flipper, and flipping starts on its own.
        assertTrue((flipper.getChildAt(0) as TextView).text.startsWith("An Air Quality Advisory for Unhealthy for Sensitive Groups PM2.5"))
        assertTrue((flipper.getChildAt(1) as TextView).text.contains("Ozone may reach moderate levels"))
        assertTrue(flipper.isFlipping)

        // Next shows the following page and stops the automatic flipping. Prev goes back one page,
        // and each press of play/pause toggles flipping.
        view(R.id.btPagerNext).performClick()
        assertEquals(1, flipper.displayedChild)
        assertFalse(flipper.isFlipping)
        view(R.id.btPagerPrev).performClick()
        assertEquals(0, flipper.displayedChild)
        view(R.id.btPagerPlay_Pause).performClick()
        assertTrue(flipper.isFlipping)
        view(R.id.btPagerPlay_Pause).performClick()
        assertFalse(flipper.isFlipping)

        val controls = view(R.id.llAdvisoryControlButtons)
        view(R.id.btAdvisory).performClick()
        // Hiding the controls takes time, so a second of looper time passes before their
        // visibility is read. Showing them again needs no wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, controls.visibility)
        view(R.id.btAdvisory).performClick()
        assertEquals(View.VISIBLE, controls.visibility)

        // a later advisory takes the place of the earlier one's pages
        AdvisoryListener(map).onAdvisoryReceivedListener(map.advisoryGlobal)
        // Receiving the same advisory again still gives two pages, so the old pages are replaced,
        // not added to.
        idle()
        assertEquals(2, flipper.childCount)
        // An empty Advisory hides the whole banner.
        AdvisoryListener(map).onAdvisoryReceivedListener(Advisory())
        idle()
        assertEquals(View.GONE, map.advisoryLayout.visibility)
    }

    @Test
    fun layersShowTheSiteTilesAndBoundariesAndTheSlipsStayMended() {
        start()
        // Two boundaries are drawn once the boundaries of both regions have arrived.
        until { map.boundaries.size == 2 }
        // the app's layers: the web-only one is left out
        assertEquals(listOf(1, 2, 3), map.layerManage.layersFromSharedPreferences.map { it.id })
        // Alpha 0.5 of 255 is 127.5, and the resulting colour's alpha is 127.
        assertEquals(127, Color.alpha(map.layerManage.convertRgbaStringToColor("rgba(10, 20, 30, 0.5)")))

        // west of Salem, outside its region's box: the estimate's tile over the ground
        val salem = stations().first { it.name == "Salem State Hospital" }
        // The point lies 0.3 degrees of longitude west of the station, at the station's latitude.
        val beside = LatLng(salem.location.latitude.toDouble(), salem.location.longitude - 0.3)
        // A pixel counts as tiled when its red exceeds its blue by more than 60.
        val tiled = { mapPixel(beside).let { Color.red(it) - Color.blue(it) > 60 } }
        until(tiled)
        map.layerManage.clearTile()
        // After clearTile, the same pixel must show the tile again.
        until(tiled)
        // another tile layer, whose tiles do not come, takes the place of the site's
        val site = map.layerManage.layersFromSharedPreferences.first { it.FormatTypeId == 0 }
        // Nothing answers on port 1, so this layer brings no tiles and the red tint must go.
        map.layerManage.showTheZXY(map.googleMap, site.copy(Properties = Properties(url = "http://127.0.0.1:1/{z}/{x}/{y}.png")))
        until { !tiled() }

        map.layerManage.getZXYLayer(map.googleMap)
        // findLayer is set only after getZXYLayer has run, so the test waits until it is a
        // FormatTypeId 0 layer again.
        until { map.layerManage.findLayer.FormatTypeId == 0 }
        // another screen takes the map's place and Back brings it again: its new view shows the tiles
        activity.supportFragmentManager.beginTransaction().replace(R.id.content_frame, Fragment()).addToBackStack(null).commit()
        idle()
        activity.supportFragmentManager.popBackStack()
        // Bitmap.createBitmap throws for a view that has no size yet, so runCatching counts such a
        // pass as not tiled.
        until { map.view?.isLaidOut == true && runCatching(tiled).getOrDefault(false) }
    }

    @Test
    fun forecastModeShowsTheFeedStationsOfEachDayAndTheLegendInfo() {
        start()
        // The forecast feed's three stations load in the background.
        until { map.layerManage.stationMarkerRssList.size == 3 }
        view(R.id.btForecast).performClick()
        // The mode is kept in MapBaseFragment.pollutantModeDrawMap, which is read through the
        // class.
        assertEquals(DrawMapMode.Forecast, MapBaseFragment.pollutantModeDrawMap.drawMapMode)
        val feed = map.layerManage.stationMarkerRssList
        assertEquals(setOf("Portland SE Lafayette", "Salem State Hospital", "Eugene Amazon Park"), feed.map { it.name }.toSet())
        val portland = stations().first { it.name == "Portland SE Lafayette" }
        val parsed = feed.first { it.name == portland.name }.location
        // The coordinates read from the feed must match the station's within 0.001 degree.
        assertEquals(portland.location.latitude, parsed.latitude, 0.001f)
        assertEquals(portland.location.longitude, parsed.longitude, 0.001f)

        val days = view(R.id.llModeMenu) as LinearLayout
        // There are five day buttons, and the first shows today's date as dd/MM in the default
        // locale.
        assertEquals(5, days.childCount)
        assertEquals(SimpleDateFormat("dd/MM").format(Date()), (days.getChildAt(0) as TextView).text.toString())
        for (day in listOf(0, 2)) {
            days.getChildAt(day).performClick()
            // For days 0 and 2, each icon must take LayerManage.getIndexColor of that day's value
            // in the feed.
            until { iconColours() == feed.associate { it.name to (0xFFFFFF and LayerManage.getIndexColor(it.values[day])) } }
        }

        view(R.id.flLegend).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Tapping the legend opens a dialog titled "AQI forecast".
        assertEquals("AQI forecast", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun forecastFeedIsReadInAnyLocaleAndAFeedThatDoesNotOpenGivesNoStations() {
        // Only the server is started here, with no activity; this LayerManage is built and fed by
        // hand.
        AppHost.startServer()
        val layerManage = LayerManage()
        // The layer with FormatTypeId 4 in the server's list for "Oregon" is used as the forecast.
        val forecast = ApiClient.getApi().getLayers("Oregon").execute().body()!!.first { it.FormatTypeId == 4 }
        layerManage.findLayer = forecast
        val locale = Locale.getDefault()
        // German formats differ from the default ones for numbers and dates. The finally restores
        // the old locale even if reading throws, so later tests are not affected.
        Locale.setDefault(Locale.GERMANY)
        try {
            layerManage.getAllStation()
        } finally {
            Locale.setDefault(locale)
        }
        // The list is read right after the call, with no wait.
        assertEquals(3, layerManage.stationMarkerRssList.size)
        assertTrue(layerManage.stationMarkerRssList.all { it.lastUpdate.isNotEmpty() })

        // A feed URL that cannot be opened must leave the list empty rather than keep the three
        // stations read before.
        layerManage.findLayer = forecast.copy(Properties = forecast.Properties!!.copy(urlForecast = "http://127.0.0.1:1/forecast.rss"))
        layerManage.getAllStation()
        assertTrue(layerManage.stationMarkerRssList.isEmpty())
    }

    @Test
    fun modeButtonsDrawTheStationsForThePollutantOfTheirMenu() {
        start()
        val pollutants = view(R.id.btMezahmim) as MapModeButton
        pollutants.performClick()
        assertEquals(DrawMapMode.Pollutant, MapBaseFragment.pollutantModeDrawMap.drawMapMode)
        assertEquals(21, MapBaseFragment.pollutantModeDrawMap.pollutantId)
        // The button's text has two lines, the menu's name and the chosen pollutant, and the test
        // expects pollutant id 21 together with the label "PM2.5".
        assertEquals(listOf("Pollutants", "PM2.5"), pollutants.text.lines().map { it.trim() })
        assertTrue(pollutants.isSelected)
        assertFalse(view(R.id.btIndex).isSelected)
        // Each station's icon takes the colour of its index for pollutant 21.
        until { iconColours() == stations().associate { it.name to rgb(it.getIndexByPollutantId(21).color) } }

        // O3: a station that does not measure it gets the no-value marker
        (view(R.id.llModeMenu) as LinearLayout).getChildAt(1).performClick()
        // The menu's second entry sets pollutant 2.
        assertEquals(2, MapBaseFragment.pollutantModeDrawMap.pollutantId)
        // getIndexByPollutantId gives null for a station without that pollutant, and its icon is
        // then expected in plain blue.
        until { iconColours() == stations().associate { it.name to (it.getIndexByPollutantId(2)?.let { i -> rgb(i.color) } ?: (0xFFFFFF and Color.BLUE)) } }
    }

    @Test
    fun mapTypeComesFromTheSettingsWhenTheyReturnOk() {
        start()
        // The satellite type is stored first; only a result of RESULT_OK with this request code
        // applies it.
        activity.getSharedPreferences("Vaymaks", Context.MODE_PRIVATE).edit().putInt("TILE_PROVIDER", GoogleMap.MAP_TYPE_SATELLITE).commit()
        activity.onActivityResult(22, Activity.RESULT_CANCELED, null)
        // A cancelled result leaves the map on the normal type.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.googleMap.mapType)
        activity.onActivityResult(22, Activity.RESULT_OK, null)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.mapType)
    }

    /** Markers made one after another from the same resource each keep their own colour. */
    @Test
    fun smileMarkersKeepTheirOwnColours() {
        val context = RuntimeEnvironment.getApplication()
        // Reads the second colour of the background gradient inside the drawable's first layer.
        fun colour(smile: SmileGradientDrawable) = ((smile.getDrawable(0) as LayerDrawable)
            .findDrawableByLayerId(R.id.smile_background_color) as GradientDrawable).colors!![1]
        val forecast = SmileGradientDrawable(context, 2f)
        // The drawables built in between use the same resource. They must not change the colours
        // of the ones kept.
        SmileGradientDrawable(context, 9f)
        val index = SmileGradientDrawable(context, IndexValue("", 321, "", 20f, 20f, "#00E400", "", 60))
        SmileGradientDrawable(context, IndexValue("", 321, "", 250f, 250f, "#8F3F97", "", 60))
        // The float form takes its colour from LayerManage.getIndexColor, while the IndexValue
        // form takes the index's colour string.
        assertEquals(listOf(LayerManage.getIndexColor(2f), Color.parseColor("#00E400")), listOf(colour(forecast), colour(index)))
    }

    /** The legend on a screen of density below 1. */
    @Test
    @Config(qualifiers = "ldpi")
    fun legendIsDrawnOnALowDensityScreen() {
        val legend = LegendView(RuntimeEnvironment.getApplication(), arrayOf("#00E400", "#FFFF00"), arrayOf("0", "51"))
        legend.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        legend.layout(0, 0, 90, 120)
        // Two colours and two labels are measured, laid out and drawn at 90 by 120. The test
        // passes as long as nothing throws.
        legend.draw(Canvas(Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888)))
    }

    /** A monitor's legend: drawn for the pollutant it is given (or none), slid aside by a tap and back by the next. */
    @Test
    fun monitorLegendIsDrawnForItsPollutantAndSlidAsideAndBackByTaps() {
        start()
        val legend = MonitorLegend(activity)
        legend.layout(0, 0, 90, 300)
        // Built from the first station's monitor for pollutant 321. Setting it gives the legend a
        // bitmap background.
        legend.pollutantInfo = PollutantInfo.buildPollutantInfo(stations()[0].getMonitorByPollutantId(321), null, null)
        assertTrue(legend.background is BitmapDrawable)
        // Initializes the legend's current animation, runs it from 0 to 1000 ms, and reads the X
        // translation of the final matrix.
        fun slidBy() = FloatArray(9).also { values ->
            Transformation().also { t -> legend.animation.run { initialize(90, 300, 90, 300); getTransformation(0, t); getTransformation(1000, t) } }.matrix.getValues(values)
        }[Matrix.MTRANS_X]
        legend.performClick()
        // After the first tap the legend stays visible, but its animation ends 60 pixels aside.
        assertEquals(listOf(View.VISIBLE, 60f), listOf(legend.visibility, slidBy()))
        legend.performClick()
        // The second tap's animation ends back at 0.
        assertEquals(listOf(View.VISIBLE, 0f), listOf(legend.visibility, slidBy()))
        // A null pollutant info is accepted and clears the legend's pollutant.
        legend.pollutantInfo = null
    }
}
