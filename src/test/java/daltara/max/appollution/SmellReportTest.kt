/*
 * Walks the smell report wizard from the main screen's drawer through the intro, the questions and
 * three form steps, checking each page's refusals and what the server finally stores. Each test
 * sets activity, either directly or through toStepOne. page always reads whatever fragment is in
 * content_frame, so every helper works on the wizard page that is on top. click idles the main
 * looper after each tap so that fragment changes and dialogs settle before the next check. pick
 * and pickBeginning drive the autocomplete fields and the date and time dialogs with key events
 * and dialog buttons. hazard and the reports file read back, respectively, what a page was handed
 * and what the server wrote.
 */
package daltara.max.appollution

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import daltara.max.appollution.UiSteps.waitUntil
import daltara.max.appollution.modules.map.MapGoogleActivity
import daltara.max.appollution.modules.map.MapGoogleFragment
import daltara.max.appollution.modules.smellHazard.FirstQuestionFragment
import daltara.max.appollution.modules.smellHazard.SecondQuestionFragment
import daltara.max.appollution.modules.smellHazard.SmellHazard
import daltara.max.appollution.modules.smellHazard.StartScreenFragment
import daltara.max.appollution.modules.smellHazard.StepOneFragment
import daltara.max.appollution.modules.smellHazard.StepThreeFragment
import daltara.max.appollution.modules.smellHazard.StepTwoFragment
import daltara.max.appollution.modules.smellHazard.ThirdQuestionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The smell report wizard, opened from the main screen's drawer and walked as a user does, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class SmellReportTest {

    /**
     * Each test sets this before any helper runs; lateinit throws if a helper is reached first.
     */
    private lateinit var activity: MapGoogleActivity
    /**
     * The path is relative, so it resolves against the test process's working directory. The
     * whole-wizard test reads the stored reports from it.
     */
    private val reports = File("stubs/server/data/smell_reports.json")

    /**
     * Runs only the main-looper tasks already due. Work on other threads needs UiSteps.waitUntil
     * instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The wizard swaps content_frame on each step, so this gives the current page. The !! fails
     * the test if the frame is empty.
     */
    private fun page(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!

    /**
     * Searches the current page only, so an id used on several pages, such as rb_no, finds the one
     * that is on top.
     */
    private fun <T : View> view(id: Int): T = page().requireView().findViewById(id)

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun string(id: Int) = activity.getString(id)

    private fun openFromDrawer() = UiSteps.tapDrawer(activity, "Report a smell")

    /**
     * Checks the latest dialog's message against the resource, then presses its positive button
     * and idles so the wizard can move on.
     */
    private fun closeDialog(message: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(string(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The given fields of the SmellHazard that the page on top was handed, as they are posted. */
    private fun hazard(vararg keys: String): List<String?> {
        // Gson turns the SmellHazard argument into JSON, so the keys are its JSON field names.
        // Each value comes back as text, or as null when the key is absent; for example, a false
        // answer gives "false".
        val json = Gson().toJsonTree(page().requireArguments().getSerializable("SmellHazard") as SmellHazard).asJsonObject
        return keys.map { json.get(it)?.asString }
    }

    private fun toStepOne() {
        activity = UiSteps.mainScreen()
        openFromDrawer()
        // This button leaves the intro. The four "no" answers below then reach step one without
        // any dialog to close.
        click(R.id.passQuestion1Button)
        click(R.id.rb_no)
        click(R.id.rb_no1)
        click(R.id.rb_no2)
        click(R.id.rb_no)
        assertTrue(page() is StepOneFragment)
    }

    private fun toStepTwo() {
        toStepOne()
        type(R.id.tv_first_name, "Jo")
        type(R.id.tv_last_name, "Smith")
        // Step one accepts this number, whereas the step-one test shows "5551234567" being
        // refused.
        type(R.id.tv_phone, "0521234567")
        type(R.id.tv_email, "jo@example.com")
        click(R.id.passStep1Button)
        assertTrue(page() is StepTwoFragment)
        // The health-impact spinner is filled from the server's answer. Waiting for its four
        // entries ensures step two's lists have arrived before any field is used.
        waitUntil { view<Spinner>(R.id.sp_health_impact).count == 4 }
    }

    /** Picks from the suggestions the user gets after typing the start of a name. */
    private fun pick(id: Int, text: String) {
        val field = view<AutoCompleteTextView>(id)
        // The suggestion adapter is set only once the server's list has arrived.
        waitUntil { field.adapter != null }
        field.requestFocus()
        // Typing the first three letters filters the suggestions, as a user would.
        field.setText(text.take(3))
        // Filtering does not finish at once, so the test waits for at least one match.
        waitUntil { field.adapter.count > 0 }
        field.showDropDown()
        idle()
        // Presses down once more than the match's index, for example twice for a match at index 1.
        // If the text is not offered, indexOfFirst gives -1 and no key is pressed.
        repeat((0 until field.adapter.count).indexOfFirst { field.adapter.getItem(it) == text } + 1) {
            field.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
            idle()
        }
        // Enter down, then up, chooses the highlighted suggestion.
        field.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        idle()
    }

    /** Sets the date and then the time dialogs that the "beginning of smell" button opens. */
    private fun pickBeginning(time: Calendar) {
        // The button opens a date dialog and, once that is confirmed, a time dialog. Each one is
        // taken as the latest dialog shown.
        click(R.id.btn_begging_smell)
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH and DatePickerDialog both count months from 0, so the value is passed on
        // unchanged.
        date.updateDate(time[Calendar.YEAR], time[Calendar.MONTH], time[Calendar.DAY_OF_MONTH])
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val clock = ShadowDialog.getLatestDialog() as TimePickerDialog
        clock.updateTime(time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE])
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun fillStepTwo(beginning: Calendar) {
        pick(R.id.tv_city, "Portland")
        pick(R.id.tv_address, "Broadway")
        type(R.id.et_house_number, "12")
        type(R.id.et_floor, "3")
        pickBeginning(beginning)
        type(R.id.et_duration, "2")
        // The report stores the position plus one: position 2 becomes StrengthOfSmell 3 in the
        // whole-wizard test.
        view<Spinner>(R.id.sp_strength).setSelection(2)
        // Position 1 is stored as CharacterSmellIndex 1 and as CharacterSmell 2.
        view<Spinner>(R.id.sp_character).setSelection(1)
        type(R.id.et_character_details, "like paint")
        // Position 1 is stored as HealthImpact 2.
        view<Spinner>(R.id.sp_health_impact).setSelection(1)
        type(R.id.et_health_impact_details, "a light headache")
    }

    @Test
    fun drawerOpensTheIntroUntilTheUserAsksNotToSeeItAgain() {
        activity = UiSteps.mainScreen()
        openFromDrawer()
        assertTrue(page() is StartScreenFragment)
        // Ticking this stores a flag in the "Vaymaks" preferences, which the last line reads under
        // the key "false".
        click(R.id.cb_not_see_again)
        click(R.id.passQuestion1Button)
        assertTrue(page() is FirstQuestionFragment)
        // Going to the map through the toolbar takes the wizard off screen, so the next drawer tap
        // opens it again from the start.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_Map, 0)
        idle()
        assertTrue(page() is MapGoogleFragment)
        openFromDrawer()
        // With the flag stored, the intro is skipped and the first question shows directly.
        assertTrue(page() is FirstQuestionFragment)
        assertTrue(activity.getSharedPreferences("Vaymaks", Context.MODE_PRIVATE).getBoolean("false", false))
    }

    @Test
    fun questionsKeepTheAnswersAndWarnAfterAYes() {
        activity = UiSteps.mainScreen()
        openFromDrawer()
        click(R.id.passQuestion1Button)
        click(R.id.rb_yes)
        click(R.id.rb_no1)
        click(R.id.rb_yes2)
        // After the yes on rb_yes2, the test expects a dialog with sh_alert_no_msg. Closing it
        // moves the wizard on to the third question.
        closeDialog(R.string.sh_alert_no_msg)
        assertTrue(page() is ThirdQuestionFragment)
        click(R.id.rb_yes)
        // The yes on the third question brings sh_alert_yes_msg, and closing it leads to step one.
        closeDialog(R.string.sh_alert_yes_msg)
        assertTrue(page() is StepOneFragment)
        // hazard returns every value as text: the answers as "true" or "false", and HealthImpact
        // as "1" once step one is reached.
        assertEquals(listOf("true", "false", "true", "true", "1"),
                hazard("AnswerQuestion1", "AnswerQuestion2", "AnswerQuestion3", "AnswerQuestion4", "HealthImpact"))
    }

    @Test
    fun stepOneRefusesAnEmptyNameAndAWrongPhone() {
        toStepOne()
        // The first name is left empty and this phone number is refused, so both fields get errors
        // while the last name gets none.
        type(R.id.tv_last_name, "Smith")
        type(R.id.tv_phone, "5551234567")
        type(R.id.tv_email, "jo@example.com")
        click(R.id.passStep1Button)
        assertTrue(page() is StepOneFragment)
        // Besides the errors on the fields, a toast asks the user to fill them in, and the page
        // stays on step one.
        assertEquals(string(R.string.error_fill_fields), ShadowToast.getTextOfLatestToast())
        assertEquals(string(R.string.error_first_name_empty), view<EditText>(R.id.tv_first_name).error)
        assertEquals(string(R.string.error_phone_number_not_valid), view<EditText>(R.id.tv_phone).error)
        assertEquals(null, view<EditText>(R.id.tv_last_name).error)
    }

    @Test
    fun stepTwoOffersTheServersListsAndRefusesAStartInTheFuture() {
        toStepTwo()
        // The strength spinner holds these four labels in this order. The character spinner,
        // checked next, holds five entries.
        assertEquals(listOf("Weak", "Noticeable", "Strong", "Very strong"),
                view<Spinner>(R.id.sp_strength).let { s -> (0 until s.count).map { s.getItemAtPosition(it) } })
        assertEquals(5, view<Spinner>(R.id.sp_character).count)
        // 23:59 today is later than now unless the test runs in the day's last minute.
        val future = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) }
        pickBeginning(future)
        assertEquals(string(R.string.sh_error_last_day_begging_smell), ShadowToast.getTextOfLatestToast())
        // A refused start leaves the button's text empty, so no beginning is kept.
        assertEquals("", view<TextView>(R.id.btn_begging_smell).text.toString())
        pick(R.id.tv_city, "Eugene")
        pick(R.id.tv_address, "Franklin Boulevard")
        // Step two lets the user pass with only a city and a street picked, with no beginning and
        // the spinners left at position 0.
        click(R.id.passStep2Button)
        assertTrue(page() is StepThreeFragment)
        // Read from the arguments handed to step three. The codes are those of the picked
        // suggestions, and strength position 0 is stored as "1".
        assertEquals(listOf("4123850", "Eugene", "202", "Franklin Boulevard", "1"),
                hazard("CityCode", "CityName", "StreetCode", "StreetName", "StrengthOfSmell"))
    }

    @Test
    fun stepThreeWantsTheConfirmationAndGoesBackToStepTwoWithItsValues() {
        toStepTwo()
        // An hour ago is a start in the past, which step two accepts.
        fillStepTwo(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) })
        click(R.id.passStep2Button)
        type(R.id.description_smell_tv, "near the park")
        // With the confirmation box unticked, sending is refused with a toast and the page stays
        // on step three.
        click(R.id.btn_send)
        assertEquals(string(R.string.error_form_confirm), ShadowToast.getTextOfLatestToast())
        assertTrue(page() is StepThreeFragment)
        click(R.id.buttonStepTwo)
        assertTrue(page() is StepTwoFragment)
        // Going back to step two shows the street picked earlier.
        assertEquals("Broadway", view<TextView>(R.id.tv_address).text.toString())
        // The strength selection is waited for rather than read at once.
        waitUntil { view<Spinner>(R.id.sp_strength).selectedItemPosition == 2 }
        click(R.id.passStep2Button)
        // Coming forward again, step three still has its description.
        assertEquals("near the park", view<TextView>(R.id.description_smell_tv).text.toString())
    }

    @Test
    fun wholeWizardFromTheAppsStartStoresTheReportOnTheServer() {
        // Counts the reports already stored, or 0 when the file does not exist yet, so the new
        // report's id and place can be checked.
        val before = if (reports.isFile) JsonParser.parseString(reports.readText()).asJsonArray.size() else 0
        toStepTwo()
        val beginning = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }
        fillStepTwo(beginning)
        click(R.id.passStep2Button)
        type(R.id.description_smell_tv, "near the park")
        click(R.id.cb_confirm)
        click(R.id.btn_send)
        closeDialog(R.string.sh_end_msg)
        assertTrue(page() is MapGoogleFragment)
        // The file is written outside the main thread after the send. The test waits until it
        // holds exactly one more report.
        waitUntil { reports.isFile && JsonParser.parseString(reports.readText()).asJsonArray.size() == before + 1 }
        val report = JsonParser.parseString(reports.readText()).asJsonArray.last() as JsonObject
        // Values are compared as text, value.toString() against the element's asString, so 3
        // matches 3 and false matches "false". The id must be the old count plus one, for example
        // 5 after four stored reports. BeginningSmell is the picked time, to the minute.
        val expected = mapOf("id" to before + 1, "FirstName" to "Jo", "LastName" to "Smith", "Phone" to "0521234567",
                "Mail" to "jo@example.com", "AnswerQuestion1" to false, "AnswerQuestion2" to false, "AnswerQuestion3" to false,
                "AnswerQuestion4" to false, "CityCode" to "4159000", "CityName" to "Portland", "StreetCode" to "102",
                "StreetName" to "Broadway", "HouseNumber" to "12", "FloorSmell" to "3",
                "BeginningSmell" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(beginning.time), "SmellDurationInHours" to "2",
                "StrengthOfSmell" to 3, "CharacterSmell" to 2, "CharacterSmellIndex" to 1, "CharacterSmellDetails" to "like paint",
                "HealthImpact" to 2, "HealthImpactDetails" to "a light headache", "Description" to "near the park", "ConfirmData" to true)
        for ((key, value) in expected) {
            // The key is the assertion's message, so a failure names the field. A missing key
            // gives null and fails.
            assertEquals(key, value.toString(), report.get(key)?.asString)
        }
    }

    @Test
    fun theIntroAndTheQuestionsShowAgainWhenOpenedWhileShown() {
        activity = UiSteps.mainScreen()
        openFromDrawer()
        // Opening the wizard again while its intro shows leaves the intro on top.
        openFromDrawer()
        assertTrue(page() is StartScreenFragment)
        val fragments = activity.supportFragmentManager
        SecondQuestionFragment.showFragment(fragments)
        idle()
        // showFragment is called twice in a row for each question, and the frame must still end
        // with that question on top.
        SecondQuestionFragment.showFragment(fragments)
        idle()
        assertTrue(page() is SecondQuestionFragment)
        ThirdQuestionFragment.showFragment(fragments)
        idle()
        ThirdQuestionFragment.showFragment(fragments)
        idle()
        assertTrue(page() is ThirdQuestionFragment)
    }

    @Test
    fun sendingWithTheServerDownStillEndsTheWizard() {
        toStepTwo()
        fillStepTwo(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) })
        click(R.id.passStep2Button)
        click(R.id.cb_confirm)
        // The server stops only after the form is filled, so only the send request meets no
        // server.
        AppHost.stopServer()
        click(R.id.btn_send)
        closeDialog(R.string.sh_end_msg)
        // A longer run of the looper gives the failing request time to end. UiSteps.idle then
        // fails the test if it caused an uncaught exception on any thread.
        UiSteps.idle()
        // Even though the send failed, the end dialog has closed the wizard and the map is back.
        assertTrue(page() is MapGoogleFragment)
    }
}
