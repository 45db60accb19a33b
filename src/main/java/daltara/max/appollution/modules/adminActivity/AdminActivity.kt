/*
 * Admin screen that puts either the real-time notifications fragment or the login fragment into
 * content_frame, depending on the stored login state. onCreate first checks the start extra, which
 * makes startup fail unless the activity came from start, then sets up the toolbar and picks the
 * fragment on first creation only. The options menu shows the log-out item only while logged in.
 * Logging out clears the login state, swaps in the login fragment and invalidates the menu so the
 * item is hidden again. Drawer and login callbacks do no more than log.
 */
package daltara.max.appollution.modules.adminActivity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R
import daltara.max.appollution.modules.adminRealTimeNotifications.AdminRealTimeNotificationsFragment
import daltara.max.appollution.modules.login.LoginFragment
import daltara.max.appollution.modules.login.LoginUtils
import daltara.max.appollution.modules.navigationDrawer.NavigationDrawerFragment
import daltara.max.appollution.utils.LogUtil

class AdminActivity : AppCompatActivity(),NavigationDrawerFragment.NavigationDrawerCallbacks,LoginFragment.OnLoginFragmentInteractionListener {
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    var mNavigationDrawerFragment: NavigationDrawerFragment? = null

    /**
     * Root layout of activity_admin, looked up after setContentView and painted gray in onCreate.
     */
    var parentLayout: RelativeLayout?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)

        // Runs before any UI is built, so an activity started the wrong way fails immediately.
        initAttachedData()

        setupToolbar()
        initInstancesDrawer()


        parentLayout = findViewById(R.id.top_parent)
        parentLayout?.setBackgroundColor(Color.GRAY)
        // On recreation the fragment manager restores the fragment that was in content_frame, so
        // replacing it again would only duplicate work.
        if (savedInstanceState == null) {
            // Login state is read here through the application context, while onPrepareOptionsMenu
            // reads it through the activity.
            if (LoginUtils.isUserLoggedIn(ApplicationMy.getAppContext())){
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content_frame, AdminRealTimeNotificationsFragment.newInstance()).commit()
            } else {
                LoginFragment.showFragment(applicationContext, supportFragmentManager, this)
            }
        }
    }

    /**
     * Ensures the activity was started through [start], so the user cannot access it using an implicit intent
     */
    private fun initAttachedData() {
        val extras = intent.extras
        // When the intent carries no extras at all this is null, and the !! below throws before
        // the explicit exception is reached.
        val startedIntentProperly = extras?.containsKey(EXTRA_DATA)
        if (!startedIntentProperly!!) {
            throw UnsupportedOperationException("Activity should be started using the static start method")
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById <Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Color the system action bar title, if the platform provides one
        val titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android")
        // getIdentifier returns 0 when the platform has no such id, which skips the coloring.
        if (titleId > 0) {
            // as? gives null when no view has that id or the view is not a TextView.
            val titleView = findViewById<View>(titleId) as? TextView
            if (titleView != null) {
                titleView.setTextColor(Color.WHITE)
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        LogUtil.e("")
        menuInflater.inflate(R.menu.log_in_out_activity, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        LogUtil.e("")
        // Runs each time the menu is prepared, including after invalidateOptionsMenu, so the
        // log-out item follows the current login state.
        val isUserLoggedIn = LoginUtils.isUserLoggedIn((this))
        if (isUserLoggedIn){
            val item = menu.findItem(R.id.menu_LogOut)
            item.isVisible = true
        } else if (!isUserLoggedIn){
            val item = menu.findItem(R.id.menu_LogOut)
            item.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Listen to menu item clicks inside the activity
     * @param item the clicked item.
     * @return `true` after logging out, `false` for the wind item, otherwise the super method's result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        LogUtil.e(item.title.toString())

        return when (item.itemId) {
            R.id.menu_Wind -> {
                false
            } R.id.menu_LogOut -> {
                // Order matters: the login state is cleared first, so the invalidated menu is
                // rebuilt as logged out and hides this item.
                LoginUtils.logout(this)
                supportFragmentManager.beginTransaction().replace(R.id.content_frame, LoginFragment.newInstance()).commit()
                invalidateOptionsMenu()
                true
        }else -> {
                    super.onOptionsItemSelected(item)
                }
        }
    }

    /**
     * Navigation drawer selections are only logged
     */
    override fun onNavigationDrawerItemSelected(position: Int) {

        LogUtil.e("")
    }


    private fun initInstancesDrawer() {


    }

    companion object {

        /**
         * Only the presence of this key is checked; the value "explicitly" written by start is
         * never read.
         */
        private const val EXTRA_DATA = "EXTRA_DATA"

        /**
         * Activities can be started only using this method, so the user cannot access the activity using an implicit intent
         */
        fun start(context: Context) {
            val intent = Intent(context, AdminActivity::class.java)
            intent.putExtra(EXTRA_DATA, "explicitly")
            context.startActivity(intent)
        }
    }

    /**
     * Receives the login result from LoginFragment and leaves the content and menu unchanged.
     */
    override fun onLoginFragmentInteraction(isLogged: Boolean) {
    }
}
