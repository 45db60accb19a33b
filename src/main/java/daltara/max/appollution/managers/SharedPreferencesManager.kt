/*
 * Keeps the app's settings in one private SharedPreferences file, shared through a single lazily
 * created instance. Each property reads its key with a fixed default and writes it back. Some
 * setters use commit(), which writes synchronously. Others use apply(), which writes
 * asynchronously, though the new value can be read at once. Callers reach the instance through
 * getInstance(), which builds it from the application context if it does not exist yet.
 */
package daltara.max.appollution.managers

import android.content.Context
import android.content.SharedPreferences

import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.configurations.AppConfig
import daltara.max.appollution.utils.LogUtil

class SharedPreferencesManager private constructor(context: Context) {
    private val mPref: SharedPreferences

    init {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Reads 0 until a value has been stored. The setter's commit() blocks the calling thread until
     * the value is written to disk.
     */
    var valueExmple: Long
        get() = mPref.getLong(KEY_VALUE, 0)
        set(value) {
            mPref.edit().putLong(KEY_VALUE, value).commit()
        }

    /**
     * Until this key is stored, the default comes from AppConfig, so the config decides the first
     * launch only.
     */
    var isShowPolicyFragmentOnLaunch: Boolean
        get() = mPref.getBoolean(isShowPolicyFragmentOnLaunch_KEY, AppConfig.isShowPolicyFragmentOnAppStart())
        set(isShowPolicyFragmentOnLaunch) {
            mPref.edit().putBoolean(isShowPolicyFragmentOnLaunch_KEY, isShowPolicyFragmentOnLaunch).apply()
        }


    /**
     * Falls back to "en" when unset. Putting null through the editor removes the key, so the next
     * read returns "en" again.
     */
    var appLanguage: String?
        get() = mPref.getString(language_key, "en")
        set(language) {
            mPref.edit().putString(language_key, language).commit()
        }



    var isShowUserGuide: Boolean
        get() = mPref.getBoolean(isShowUserGuide_KEY, false)
        set(isShowUserGuide) {
            mPref.edit().putBoolean(isShowUserGuide_KEY, isShowUserGuide).apply()
        }

    /**
     * Uses commit(), so the removal is on disk before this returns.
     */
    fun remove(key: String) {
        mPref.edit().remove(key).commit()
    }

    /**
     * Returns true when the cleared file was written. Every key is removed, so each property reads
     * its default again.
     */
    fun clear(): Boolean {
        return mPref.edit().clear().commit()
    }

    companion object {

        private val PREF_NAME = "app.daltara.example.Oregon.AirQuality.AirNowExample"
        /**
         * Created at most once. All access goes through the synchronized companion methods.
         */
        private var sInstance: SharedPreferencesManager? = null
        private val KEY_VALUE = "com.example.app.KEY_VALUE"

        private val isShowPolicyFragmentOnLaunch_KEY = "notShowPolicyFragmentOnLunch"
        private val isShowUserGuide_KEY = "isShowUserGuide"
        private val language_key = "language_key"




        /**
         * Only the first call builds the instance. Later calls keep the preferences opened with
         * the first context.
         */
        @Synchronized
        fun initializeInstance(context: Context) {
            if (null == sInstance) {
                sInstance = SharedPreferencesManager(context)
                LogUtil.d(SharedPreferencesManager::class.java.simpleName + " is not initialized, called initializeInstance(..) method .")
            }
        }

        @Synchronized
        private fun getInstance(context: Context): SharedPreferencesManager {
            if (null == sInstance) {
                sInstance = SharedPreferencesManager(context)
            }
            return sInstance as SharedPreferencesManager
        }

        /**
         * The nested initializeInstance call re-enters the same companion monitor, so it does not
         * block itself.
         */
        @Synchronized
        fun getInstance(): SharedPreferencesManager {
            if (null == sInstance) {
                initializeInstance(ApplicationMy.getAppContext())
            }
            return sInstance as SharedPreferencesManager
        }

    }

}
