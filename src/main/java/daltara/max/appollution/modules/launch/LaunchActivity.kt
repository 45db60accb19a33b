/*
 * Decides at launch whether the user must log in before reaching SplashScreenActivity. In the
 * ESCIL flavor, attachBaseContext switches the locale to Hebrew and onCreate sets the login
 * backgrounds. It then either tries an automatic login with stored credentials or shows
 * LoginFragment, while every other flavor skips login and forwards at once. A successful login
 * ends in onLoginFragmentInteraction, which starts SplashScreenActivity and finishes this
 * activity. In ESCIL the options menu is rebuilt on each preparation so that, of the items it
 * toggles, only the map entry shows.
 */
package daltara.max.appollution.modules.launch

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager
import daltara.max.appollution.modules.login.LoginFragment
import daltara.max.appollution.modules.login.LoginUtils
import daltara.max.appollution.modules.login.UserValidationHelper
import daltara.max.appollution.modules.splashScreen.SplashScreenActivity
import java.net.HttpURLConnection
import java.util.Locale

class LaunchActivity : AppCompatActivity(), LoginFragment.OnLoginFragmentInteractionListener {

    /**
     * Assigned only on the auto-login path, so reading it before initializeAutoLogin sets it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var  userValidationHelper : UserValidationHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Forces the light theme for the whole app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // ----- Analytics: ------------------------------------------------------------------------
        FirebaseAnalyticsManager.logEvent(
            AnalyticsType.Screen.Launch,
            this
        )
        // ----- APOLLUTION ------------------------------------------------------------------------
        if (BuildConfig.FLAVOR == "ESCIL") {
            val launchLayout = findViewById<CoordinatorLayout>(R.id.launch_activity)
            val transLayout: RelativeLayout = findViewById(R.id.login_transparent_background)
            // The overlay's screenshot background is set only on API 23 and later; older devices
            // keep the layout's own background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                transLayout.setBackgroundResource(R.drawable.description_screenshot)
            }
            launchLayout.setBackgroundResource(R.drawable.login_background)

            // A stored remember-me choice selects the automatic path, and both paths end up
            // showing the login fragment.
            if(LoginUtils.isUserClickedRememberMe(applicationContext)) {
                initializeAutoLogin()
            }
            else{
                initializeLogin()
            }

        }else{
            // Other flavors:
            onLoginFragmentInteraction(true)
        }
    }

    private fun initializeAutoLogin(){
        // The login screen is shown first, so when any check below fails, the dialog appears over
        // a usable login form.
        initializeLogin()


        val userCredentials = LoginUtils.getUserCredentials(applicationContext)
        // Null or empty stored credentials, a null decryption result and any response code other
        // than HTTP 200 all end in alertUser. Only exactly 200 counts as success, so a 201 or 204
        // is also treated as failure.
        if (userCredentials != null && userCredentials.isNotEmpty()) {
            userValidationHelper = UserValidationHelper.getInstance(applicationContext)
            val decryptedUserCredentials = userValidationHelper.decrypt(applicationContext, userCredentials)
            if (decryptedUserCredentials != null) {
                val responseCode = LoginFragment.loginUser(applicationContext, decryptedUserCredentials)
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    onLoginFragmentInteraction(true)
                }
                else{
                    alertUser()
                }
            }
            else{
                alertUser()
            }
        }
        else{
            alertUser()
        }
    }

    private fun alertUser(){
        val title = getString(R.string.login_dialog_title)
        val message = getString(R.string.login_dialog_msg)
        val builder = AlertDialog.Builder(this)
        // The dialog is not cancelable, so Back or a tap outside cannot close it; only the approve
        // button dismisses it, leaving the user on the login form.
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.login_dialog_approve)
            ) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        alert.setTitle(title)
        alert.show()
    }

    fun initializeLogin(){
        val launchLayout = findViewById<CoordinatorLayout>(R.id.launch_activity)
        val transLayout: RelativeLayout = findViewById(R.id.login_transparent_background)
        launchLayout.setBackgroundResource(R.drawable.login_background)
        transLayout.alpha = 0.5f
        transLayout.visibility = View.VISIBLE
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.menu)
        setSupportActionBar(toolbar)
        toolbar.inflateMenu(R.menu.option_menu)
        toolbar.setBackgroundColor(resources.getColor(R.color.white))
        supportActionBar!!.title = ""
        // Hands over this activity, which implements OnLoginFragmentInteractionListener.
        LoginFragment.showFragment(applicationContext, supportFragmentManager, this)

        // ------------------------------------------------------------------------------
        // If granted - the permission dialog box will not show up
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Asked each time initializeLogin runs while the permission is not granted; the answer
            // comes back with request code 33.
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                33
            )
        }
        // ------------------------------------------------------------------------------
    }

    // ---------------------------------------------------------------------------------------------
    // Language support - RTL
    // ---------------------------------------------------------------------------------------------
    /**
     * Applies the Hebrew locale to the base context for the ESCIL flavor.
     *
     * @param newBase
     */
    override fun attachBaseContext(newBase: Context?) {
        // Runs before onCreate, so the locale is in place before any layout or string is loaded.
        // In this flavor newBase!! throws if null is passed.
        if (BuildConfig.FLAVOR == "ESCIL") {
            val newLocale = Locale("iw") // app is hebrew language;
            val context = ContextUtils.updateLocale(newBase!!, newLocale)
            super.attachBaseContext(context)
        }else{
            super.attachBaseContext(newBase)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate on first start, so that start logs the Launch screen from
        // both methods.
        FirebaseAnalyticsManager.logEvent(
            AnalyticsType.Screen.Launch,
            this
        )
    }

    override fun onLoginFragmentInteraction(isLogged: Boolean) {
        // A false value is ignored, leaving this screen as it is.
        if(isLogged) {
            val intent = Intent(this, SplashScreenActivity::class.java)
            intent.putExtra("EXTRA_DATA", "explicitly");
            startActivity(intent)
            // finish() removes this activity, so Back from the splash screen does not return here.
            finish()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (BuildConfig.FLAVOR == "ESCIL") {
            val title = StringBuilder()
            title.append("Menu: ")
            for (i in 0 until menu!!.size()) {
                val item = menu.getItem(i)
                title.append(item.title)
            }
            // The menu is prepared again on each opening; its items are inflated anew, not added.
            menu.clear()
            this.menuInflater.inflate(R.menu.option_menu, menu)

            // option_menu must define menu_StationFav and menu_MyStations, since those two are
            // used without a null check. The other four items are only changed when present.
            val favorite = menu.findItem(R.id.menu_StationFav)
            favorite.isVisible = false
             val myStations = menu.findItem(R.id.menu_MyStations)
            myStations.isVisible = false;
             val list = menu.findItem(R.id.menu_List)
            if (list != null) {
                list.isVisible = false;
            }
             val map = menu.findItem(R.id.menu_Map)
            if (map != null) {
                map.isVisible = true;
            }
            val reports = menu.findItem(R.id.menu_Reports)
            if (reports != null) {
                reports.isVisible = false
            }
             val msg = menu.findItem(R.id.menu_Messages)
            if (msg != null) {
                msg.isVisible = false;
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
