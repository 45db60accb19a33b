/*
 * Checks how the app starts: the chain of activities AppHost.start goes through and the main
 * screen's toolbar, drawer and menu. It also checks that a recreated main screen keeps its
 * fragments, and that the splash screen rejects an intent without extra data.
 */
package daltara.max.appollution

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import daltara.max.appollution.modules.contactUs.ContactUsFragment
import daltara.max.appollution.modules.launch.LaunchActivity
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.modules.map.MapGoogleFragment
import daltara.max.appollution.modules.splashScreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launchGoesThroughSplashToMainScreenWithToolbarDrawerAndMenu() {
        // AppHost.start returns the activities in the order they started, with the main screen
        // last.
        val activities = AppHost.start()
        assertEquals(listOf(LaunchActivity::class.java, SplashScreenActivity::class.java, MapGoogleActivity::class.java),
                activities.map { it.javaClass })
        val map = activities.last() as MapGoogleActivity
        assertFalse(map.isFinishing)
        assertNotNull(map.mNavigationDrawerFragment)
        assertFalse(map.mNavigationDrawerFragment.isDrawerOpen)
        assertTrue(map.supportFragmentManager.findFragmentById(R.id.content_frame) is MapGoogleFragment)
        val menu = map.findViewById<Toolbar>(R.id.toolbar).menu
        // All seven items must be in the toolbar's menu, even the ones that start hidden.
        for (id in listOf(R.id.menu_Map, R.id.menu_MyStations, R.id.menu_List, R.id.menu_Reports, R.id.menu_Messages, R.id.menu_StationFav, R.id.menu_Wind)) {
            assertNotNull(menu.findItem(id))
        }
        // The station-favourite and wind items exist but are hidden at start.
        assertFalse(menu.findItem(R.id.menu_StationFav).isVisible || menu.findItem(R.id.menu_Wind).isVisible)
    }

    @Test
    fun mainScreenRecreatedUnderAnotherScreenKeepsBoth() {
        // The second main screen is built with the first one's intent, so it gets the same extras.
        val controller = Robolectric.buildActivity(MapGoogleActivity::class.java, UiSteps.mainScreen().intent).setup()
        UiSteps.tapDrawer(controller.get(), "Contact us")
        // recreate destroys and rebuilds the activity; both fragments must come back from the
        // saved state.
        controller.recreate()
        val fragments = controller.get().supportFragmentManager.fragments
        assertTrue(fragments.any { it is MapGoogleFragment } && fragments.any { it is ContactUsFragment })
    }

    @Test
    fun splashRefusesAStartWithoutExtraData() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)
        // The failure may come wrapped, so the whole chain of causes is searched. If no exception
        // is thrown, exceptionOrNull gives null, the sequence is empty and the test fails.
        val error = runCatching { Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup() }.exceptionOrNull()
        assertTrue(generateSequence(error) { it.cause }.any { it is UnsupportedOperationException })
    }
}
