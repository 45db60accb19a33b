package daltara.max.appollution

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import daltara.max.apiadapter.data.EnvistaDataManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playservicesmaps.PlayServicesMaps
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start (README: mvn -q test -Pstart): starts the stand-in server and runs the app with
 * Robolectric as the host, prints each activity it shows, the regions and stations it loaded, the visible texts and menu items of the last one,
 * the stations drawn on its map (title and icon colour), and writes its screenshot
 * to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val activities = AppHost.start()
        println("Activities: " + activities.joinToString(" -> ") { it.javaClass.simpleName })
        val regions = EnvistaDataManager.getInstance().loadedRegions.regions
        println("Loaded: ${regions.size} regions, ${regions.sumOf { it.stationsList.size }} stations")
        val shown = activities.last()
        shadowOf(Looper.getMainLooper()).idle()
        val root = shown.window.decorView
        println("On screen: " + shown.javaClass.simpleName)
        texts(root).forEach { println("  text: $it") }
        val toolbar = shown.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            for (i in 0 until toolbar.menu.size()) {
                val item = toolbar.menu.getItem(i)
                if (item.isVisible) println("  menu: ${item.title}")
            }
        }
        PlayServicesMaps.markerIcons().forEach { (title, icon) ->
            println("  station on the map: $title, icon colour #%06X".format(0xFFFFFF and icon.getPixel(icon.width / 4, icon.height * 3 / 4)))
        }
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        val file = File("target/screenshot.png")
        FileOutputStream(file).use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
