/*
 * Robolectric tests of the information screens reachable from the app's start: the contact list,
 * the policy dialog, the pollutant info dialog and the web view fragment. Each test starts the app
 * with mainScreen() and opens a screen from the drawer, through PollutantInfoFragment's static
 * show method, or by committing a fragment. It then checks the views and closes the screen with
 * its own close control where one exists. @Before clears the preferences and resets the isShown
 * statics of both dialog classes, so every test sees the dialogs as at a first start.
 */
package daltara.max.appollution

import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.appollution.UiSteps.mainScreen
import daltara.max.appollution.UiSteps.tapDrawer
import daltara.max.appollution.UiSteps.waitUntil
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.modules.contactUs.ContactUsFragment
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.modules.map.MapGoogleFragment
import daltara.max.appollution.modules.policy.PolicyFragment
import daltara.max.appollution.modules.pollutantInfo.PollutantInfoFragment
import daltara.max.appollution.modules.webView.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The policy, pollutant info, contact-us and web-view jobs, each from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    /**
     * The statics that an earlier start in this JVM left (a dialog still shown, a continued
     * policy) are those of a new process, as at a real start.
     */
    @Before
    fun newProcess() {
        // Preferences written by an earlier test would otherwise carry into this one.
        SharedPreferencesManager.getInstance().clear()
        for (dialog in listOf(PolicyFragment::class.java, PollutantInfoFragment::class.java)) {
            // isShown is private and static: it is made accessible, then set on the null receiver.
            dialog.getDeclaredField("isShown").apply { isAccessible = true }.setBoolean(null, false)
        }
    }

    /**
     * Runs only the tasks already due on the main looper and does not advance the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    @Test
    fun contactUsFromTheDrawerListsTheAssetsContactsAndCloses() {
        val map = mainScreen()
        tapDrawer(map, "Contact us")
        val fragment = map.supportFragmentManager.findFragmentByTag(ContactUsFragment.TAG) as ContactUsFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvContactsUs)
        // Waits until both contacts have been loaded into the adapter.
        waitUntil { list.adapter!!.itemCount == 2 }
        // The list is measured and laid out by hand so its rows are created and bound, which
        // getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        val first = list.getChildAt(0)
        assertEquals("Oregon DEQ Air Quality", text(first, R.id.tvName).text.toString())
        assertEquals("Air Quality Division", text(first, R.id.tvJobPosition).text.toString())
        assertEquals("503-229-5696", text(first, R.id.tvPhone).text.toString())
        assertEquals("aqinfo@deq.oregon.gov", text(first, R.id.tvEmail).text.toString())
        val second = list.getChildAt(1)
        // Fields the second contact leaves out are expected to be hidden.
        assertEquals(View.GONE, text(second, R.id.tvFax).visibility)
        assertEquals(View.GONE, text(second, R.id.tvDescription).visibility)

        text(fragment.requireView(), R.id.dialog_output_fragment_close_action).performClick()
        idle()
        // Closing removes the fragment rather than only hiding it.
        assertNull(map.supportFragmentManager.findFragmentByTag(ContactUsFragment.TAG))
    }

    /**
     * Null when no fragment has the policy tag, or when that fragment has no dialog.
     */
    private fun policyDialog(map: MapGoogleActivity) =
        (map.supportFragmentManager.findFragmentByTag(PolicyFragment.TAG) as PolicyFragment?)?.dialog

    @Test
    fun policyShowsAtStartUntilContinuedAndOnDemandFromTheDrawer() {
        var map = mainScreen()
        val dialog = policyDialog(map)!!
        assertTrue(dialog.isShowing)
        val description = dialog.findViewById<TextView>(R.id.tvPolicyDescription)
        // Links in the description respond to taps: the text uses LinkMovementMethod and its
        // Spanned text holds at least one URLSpan.
        assertTrue(description.movementMethod is LinkMovementMethod)
        assertTrue((description.text as Spanned).getSpans(0, description.length(), URLSpan::class.java).isNotEmpty())
        // Back does not dismiss the dialog shown at start; only the continue button does.
        dialog.onBackPressed()
        idle()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btContinue).performClick()
        idle()
        assertFalse(dialog.isShowing)

        // Opened from the drawer, the same dialog closes with its close button instead.
        tapDrawer(map, "Policy")
        val onDemand = policyDialog(map)!!
        assertTrue(onDemand.isShowing)
        onDemand.findViewById<View>(R.id.imgBtnClose).performClick()
        idle()
        assertFalse(onDemand.isShowing)

        // A second start in the same test shows no policy, so having continued it once is kept.
        map = mainScreen()
        assertNull(policyDialog(map))
    }

    @Test
    fun pollutantInfoShowsTheTextsAndPictureOfThePollutantAndTheIndexTitle() {
        val map = mainScreen()
        // The first station of the first region supplies the monitors for pollutants 21 and 321.
        val station = EnvistaDataManager.getInstance().loadedRegions.regions[0].stationsList[0]
        PollutantInfoFragment.showPollutantInfoFragmentDialog(station.getMonitorByPollutantId(21), map.supportFragmentManager)
        idle()
        var dialog = (map.supportFragmentManager.findFragmentByTag(PollutantInfoFragment.TAG) as PollutantInfoFragment).dialog!!
        assertTrue(dialog.isShowing)
        assertEquals("PM2.5 - PM2.5", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Each text is looked up by the pollutant id in the string resource name, such as
        // whatIs_21.
        assertEquals(map.getString(R.string.whatIs_21), dialog.findViewById<TextView>(R.id.tvDWhatIs_ask).text.toString())
        assertEquals(map.getString(R.string.where_21), dialog.findViewById<TextView>(R.id.tvDWhere_ask).text.toString())
        assertEquals(map.getString(R.string.damage_21), dialog.findViewById<TextView>(R.id.tvDDamage_ask).text.toString())
        val picture = dialog.findViewById<ImageView>(R.id.imgPollutant)
        assertNotNull(picture.drawable)
        assertEquals(View.VISIBLE, picture.visibility)
        dialog.findViewById<View>(R.id.imgBtnClose).performClick()
        idle()
        assertFalse(dialog.isShowing)

        // For pollutant 321 the dialog shows the air quality title instead of the monitor name and
        // hides the picture.
        PollutantInfoFragment.showPollutantInfoFragmentDialog(station.getMonitorByPollutantId(321), map.supportFragmentManager)
        idle()
        dialog = (map.supportFragmentManager.findFragmentByTag(PollutantInfoFragment.TAG) as PollutantInfoFragment).dialog!!
        assertEquals(map.getString(R.string.Air_Quality_title), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(map.getString(R.string.whatIs_321), dialog.findViewById<TextView>(R.id.tvDWhatIs_ask).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.imgPollutant).visibility)
    }

    @Test
    fun theMapShowsWhileTheWebViewUrlIsEmptyAndAWebPageShowsItsLoadingProgress() {
        val map = mainScreen()
        // With no web view to show, the content frame holds the map fragment.
        assertFalse(WebViewFragment.isHaveWebView)
        assertTrue(map.supportFragmentManager.findFragmentById(R.id.content_frame) is MapGoogleFragment)

        val web = WebViewFragment.newInstance()
        // commitNow attaches the fragment at once, so its views can be read right away.
        map.supportFragmentManager.beginTransaction().replace(R.id.content_frame, web).commitNow()
        val page = web.requireView().findViewById<WebView>(R.id.webViewPage)
        val bar = web.requireView().findViewById<ProgressBar>(R.id.progressBarWebViewLoading)
        // Calls the WebChromeClient the fragment set on the page, as a page load would report
        // progress.
        shadowOf(page).webChromeClient!!.onProgressChanged(page, 40)
        assertEquals(40, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)
        shadowOf(page).webChromeClient!!.onProgressChanged(page, 100)
        // At 100 the loading bar is hidden.
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun contactUsOpenedAgainWhileShownStaysShown() {
        val map = mainScreen()
        tapDrawer(map, "Contact us")
        // The second tap must not stack another fragment: closing the one in content_frame brings
        // the map back.
        tapDrawer(map, "Contact us")
        val fragment = map.supportFragmentManager.findFragmentById(R.id.content_frame) as ContactUsFragment
        text(fragment.requireView(), R.id.dialog_output_fragment_close_action).performClick()
        idle()
        assertTrue(map.supportFragmentManager.findFragmentById(R.id.content_frame) is MapGoogleFragment)
    }
}
