package daltara.max.appollution

import android.app.Activity
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import daltara.max.appollution.modules.map.MapGoogleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

/**
 * The steps a user takes from the app's start: the main screen, its drawer and option menu, and
 * waiting for the screen to show what the server sent.
 */
object UiSteps {

    /** What escaped a thread of the app: on Android each one ends the app. */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    fun mainScreen(): MapGoogleActivity {
        crashes.clear()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        return AppHost.start().last() as MapGoogleActivity
    }

    /** Runs the main looper until the condition holds (the server answers on other threads), and the app has not crashed. */
    fun waitUntil(millis: Long = 10000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(listOf<Throwable>(), crashes.toList())
        assertTrue("timed out", condition())
    }

    /** Runs the main looper for a while (a request to a server that is down fails within it), and the app has not crashed. */
    fun idle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        waitUntil(millis) { System.currentTimeMillis() >= end }
    }

    /** Taps the option menu item of the activity's toolbar. */
    fun tapMenu(activity: Activity, itemId: Int) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the drawer item with this text; returns the activity it started, if any. */
    fun tapDrawer(activity: MapGoogleActivity, text: String): Activity? {
        val list = activity.mNavigationDrawerFragment.view as ListView
        val position = (0 until list.count).first { list.getItemAtPosition(it) == text }
        list.performItemClick(list, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup().get()
    }

    /** The texts of the list's rows, each row's texts joined by "|". */
    fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i) as android.view.ViewGroup
            (0 until row.childCount).mapNotNull { (row.getChildAt(it) as? TextView)?.text?.toString() }.joinToString("|")
        }
    }
}
