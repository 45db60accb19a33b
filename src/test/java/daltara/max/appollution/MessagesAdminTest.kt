/*
 * Drives the messages screen and the admin screen through the real activities, checking what
 * reaches the user's lists and the stored login state. Every test starts the app with
 * UiSteps.mainScreen and then opens the screen under test with messagesList or adminScreen.
 * Because the server answers on other threads, UiSteps.waitUntil pumps the main looper until the
 * list's adapter is set or the login has ended. AppHost.stopServer is called only after the main
 * screen is up, so only the requests that follow it meet no server. The login state is read both
 * through LoginUtils on the application context and through the visibility of the toolbar's
 * log-out item.
 */
package daltara.max.appollution

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import daltara.max.apiadapter.EnviApi
import daltara.max.appollution.UiSteps.rows
import daltara.max.appollution.UiSteps.tapMenu
import daltara.max.appollution.UiSteps.waitUntil
import daltara.max.appollution.modules.adminActivity.AdminActivity
import daltara.max.appollution.modules.adminRealTimeNotifications.AdminRealTimeNotificationsFragment
import daltara.max.appollution.modules.alerts_forecasts.MessagesFragment
import daltara.max.appollution.modules.login.LoginFragment
import daltara.max.appollution.modules.login.LoginUtils
import daltara.max.appollution.modules.map.MapGoogleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The message alerts (menu_Messages) and the admin screen with its login (drawer item "Admin"). */
@RunWith(RobolectricTestRunner::class)
class MessagesAdminTest {

    /**
     * Application context, used both to load the string resources the screens' texts are compared
     * with and to read and write the stored login state.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * UiSteps.rows joins each row's TextViews with "|". The tests keep only the text before the
     * first "|", so each row's first TextView must hold one of these texts, in this order.
     */
    private val activeAlerts = listOf("PM2.5 advisory: Unhealthy for Sensitive Groups", "O3 advisory: Moderate")

    /**
     * Defaults to a freshly started main screen. A test that passes its own can change the
     * server's state between the start and the menu tap.
     */
    private fun messagesList(map: MapGoogleActivity = UiSteps.mainScreen()): RecyclerView {
        tapMenu(map, R.id.menu_Messages)
        // tapMenu has already idled the looper, so the fragment can be looked up by
        // MessagesFragment.TAG here. The !! fails the test at once if the tap added no such
        // fragment.
        val list = map.supportFragmentManager.findFragmentByTag(MessagesFragment.TAG)!!.requireView()
                .findViewById<RecyclerView>(R.id.rvMessages)
        // The adapter is set only once the server's answer arrives, so rows read before this point
        // would be empty.
        waitUntil { list.adapter != null }
        return list
    }

    @Test
    fun messagesMenuListsTheActiveAlertsWithTheirText() {
        val rows = rows(messagesList())
        assertEquals(activeAlerts, rows.map { it.substringBefore("|") })
        // The second row is checked whole, not only its first text, so the areas may sit in any of
        // its TextViews.
        assertTrue(rows[1].contains("for Marion, Lane"))
    }

    @Test
    fun messagesWithTheServerDownGiveAnEmptyList() {
        val map = UiSteps.mainScreen()
        // The server stops after the start but before the menu tap. The list still gets an
        // adapter, so the wait in messagesList ends, but the adapter has zero items.
        AppHost.stopServer()
        assertEquals(0, messagesList(map).adapter!!.itemCount)
    }

    /**
     * The drawer item starts AdminActivity as a new activity, which tapDrawer builds from the
     * started intent. The cast fails if no activity was started.
     */
    private fun adminScreen() = UiSteps.tapDrawer(UiSteps.mainScreen(), "Admin") as AdminActivity

    /**
     * The log-out item's visibility is what the tests below use as the screen's view of the login
     * state.
     */
    private fun logOutVisible(admin: AdminActivity) =
            admin.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_LogOut).isVisible

    /** Signs in on the form; returns the form's message once the login has ended. */
    private fun signIn(login: LoginFragment, user: String, password: String): String {
        // etUserName and etPassword are nullable on the fragment; the !! fails the test if the
        // form's fields are not bound.
        login.etUserName!!.setText(user)
        login.etPassword!!.setText(password)
        val message = login.requireView().findViewById<TextView>(R.id.login_form_error_msg)
        login.requireView().findViewById<Button>(R.id.btn_SignIn).performClick()
        // While the request runs the form shows the loading text. The wait ends when another
        // message replaces it, or when a successful login removes the fragment, whichever comes
        // first.
        waitUntil { !login.isAdded || message.text != context.getString(R.string.loading_status) }
        // After a success the fragment may already be gone, so this text is what its detached view
        // last held. Only the failure tests use the returned value.
        return message.text.toString()
    }

    @Test
    fun adminLogsInToTheNotificationsThatShowTheAlerts() {
        val admin = adminScreen()
        // With no login stored, the admin screen opens on the login form in content_frame.
        val login = admin.supportFragmentManager.findFragmentById(R.id.content_frame) as LoginFragment
        assertFalse(logOutVisible(admin))
        signIn(login, "admin", "admin")
        // A successful login replaces the form in content_frame with the notifications fragment,
        // and only then is the list looked up.
        waitUntil { admin.supportFragmentManager.findFragmentById(R.id.content_frame) is AdminRealTimeNotificationsFragment }
        val list = admin.findViewById<RecyclerView>(R.id.rvNotifications)
        waitUntil { list.adapter != null }
        // The notifications show the same first texts as the messages menu, in the same order.
        assertEquals(activeAlerts, rows(list).map { it.substringBefore("|") })
        assertTrue(LoginUtils.isUserLoggedIn(context))
        assertTrue(logOutVisible(admin))
    }

    @Test
    fun wrongPasswordEmptyFieldAndNoServerKeepTheLoginForm() {
        val admin = adminScreen()
        val login = admin.supportFragmentManager.findFragmentById(R.id.content_frame) as LoginFragment
        // Kept to compare by identity: a refused login must leave the very same header object in
        // EnviApi.
        val appHeader = EnviApi.getAuthHeader()
        assertEquals(context.getString(R.string.error_invalid_user), signIn(login, "admin", "wrong"))
        assertSame(appHeader, EnviApi.getAuthHeader())
        // From here on, every sign-in in this test meets no server.
        AppHost.stopServer()
        // Valid credentials with no server give the connection error, not the invalid-user
        // message.
        assertEquals(context.getString(R.string.error_connection_failed), signIn(login, "admin", "admin"))
        // An empty password is expected to give the invalid-user message, even though the server
        // is down.
        assertEquals(context.getString(R.string.error_invalid_user), signIn(login, "admin", ""))
        assertFalse(LoginUtils.isUserLoggedIn(context))
        assertTrue(admin.supportFragmentManager.findFragmentById(R.id.content_frame) is LoginFragment)
    }

    @Test
    fun logoutGoesBackToTheLoginForm() {
        // With the login stored beforehand, AdminActivity opens straight on the notifications and
        // skips the form.
        LoginUtils.setUserLoggedIn(context, true)
        val admin = adminScreen()
        assertTrue(admin.supportFragmentManager.findFragmentById(R.id.content_frame) is AdminRealTimeNotificationsFragment)
        assertTrue(logOutVisible(admin))
        // tapMenu idles the main looper, so the screen has already swapped back to the form when
        // it is checked below.
        tapMenu(admin, R.id.menu_LogOut)
        assertTrue(admin.supportFragmentManager.findFragmentById(R.id.content_frame) is LoginFragment)
        assertFalse(LoginUtils.isUserLoggedIn(context))
        assertFalse(logOutVisible(admin))
    }
}
