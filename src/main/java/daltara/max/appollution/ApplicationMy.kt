/*
 * Sets up the app once per process. onCreate stores the application context in a companion field,
 * then starts analytics, the preferences manager, the Envista API and the data layer, in that
 * order, and logs the app-start event last. The companion's two getters hand that stored context
 * to code that has no context of its own, such as MSP and LoginApiESCIL.
 */
package daltara.max.appollution

import android.app.Application
import android.content.Context
import daltara.max.apiadapter.EnviApi
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.security.AuthHeader
import daltara.max.appollution.configurations.AppConfig
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager

/**
 * The application: keeps its context for the whole app and sets up analytics, preferences, the
 * Envista API and the data layer at process start.
 */
class ApplicationMy : Application() {

    override fun onCreate() {
        super.onCreate()
        // Stored first, so that every later step can already reach the context through the
        // getters.
        appContext = applicationContext
        FirebaseAnalyticsManager.initialize(this)
        SharedPreferencesManager.initializeInstance(this)
        // The second argument uses AuthHeader's token constructor: the DB_User string becomes the
        // token and the flavour's type picks the prefix, e.g. type 103 gives "ApiToken " followed
        // by that string.
        EnviApi.init(getString(R.string.HostName), AuthHeader(getString(R.string.DB_User), null, AppConfig.autoHeaderType()),
                getString(R.string.DB_Source), BuildConfig.FLAVOR, resources.getInteger(R.integer.HoursBackLatestData_IndexStation),
                resources.getInteger(R.integer.defaultDataTimeBase), resources.getInteger(R.integer.oldStationRangeMinutes),
                resources.getInteger(R.integer.unitConvertionIds))
        EnvistaDataManager.init(this)
        FirebaseAnalyticsManager.logEvent(AnalyticsType.Event.AppStart)
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException. It
         * holds the application context, which lives as long as the process.
         */
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext

        /**
         * Returns the same context as getAppContext.
         */
        @JvmStatic
        fun getContext(): Context = appContext
    }
}
