package daltara.max.appollution.modules.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.firebase.analytics.FirebaseAnalytics

import daltara.max.appollution.R

/**
 * initialize must be called before any logging; otherwise the lateinit context throws
 * UninitializedPropertyAccessException.
 */
object FirebaseAnalyticsManager {

    ////
    // Fields
    //

    private lateinit var applicationContext: Context


    ////
    // Init
    //

    /**
     * Stores the application context used for analytics.
     */
    fun initialize(applicationContext: Context) {

        // Keeps the application context, so this singleton never holds an activity.
        FirebaseAnalyticsManager.applicationContext = applicationContext.applicationContext

    }

    ////
    // Methods
    //

    /**
     * Creates and sends logged event to firebase analytics.
     * Event object is assigned to [daltara.max.appollution.modules.analytics.AnalyticsType.Event].
     */
    fun logEvent(eventAnalytics: AnalyticsType.Event) {

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        val bundle = Bundle()

        // Only AppStart sends an event; any other Event value would log nothing.
        when (eventAnalytics) {

            AnalyticsType.Event.AppStart ->{
                bundle.putString("ApplicationStarted", "Android")
                mFirebaseAnalytics.logEvent("MaxAppStarted", bundle)
            }

        }
    }


    /**
     * Reports the screen to firebase analytics and sends a screen view to Google Analytics.
     */
    fun logEvent(screenAnalytics: AnalyticsType.Screen, activity: Activity) {


        // [START set_current_screen]
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

        // The enum constant name is the reported screen name, so renaming a constant changes the
        // analytics data.
        mFirebaseAnalytics.setCurrentScreen(activity, screenAnalytics.name, null /* class override */)
        // [END set_current_screen]

        val tracker = GoogleAnalytics.getInstance(applicationContext).newTracker(R.xml.analytics_global_tracker)

        // The name must be set before send so the hit carries it.
        tracker.setScreenName(screenAnalytics.name)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    fun tst() {

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        val bundle = Bundle()
        bundle.putString("ApplicationStarted", "Android")
        mFirebaseAnalytics.logEvent("MaxEvent", bundle)

    }
}
