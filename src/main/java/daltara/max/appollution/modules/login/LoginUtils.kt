/*
 * Keeps the login state in one private preferences file: a logged-in flag, the remember-me flag
 * and a credentials string the caller has already encrypted. Each getter reads with a default
 * (false, false, null), and each setter writes with apply.
 */
package daltara.max.appollution.modules.login

import android.content.Context
import android.content.SharedPreferences

/**
 * The login state kept in the app's private preferences: logged in, remember-me and the encrypted
 * credentials.
 */
object LoginUtils {
    private const val PREF_NAME = "login"
    private const val KEY_LOGGED_IN = "isUserLoggedIn"
    private const val KEY_REMEMBER_ME = "isUserClickedRememberMe"
    private const val KEY_CREDENTIALS = "userCredentials"

    /**
     * Looked up on each call; within the process the same name gives the same preferences object.
     */
    private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun isUserClickedRememberMe(context: Context): Boolean = preferences(context).getBoolean(KEY_REMEMBER_ME, false)

    fun setIsUserClickedRememberMe(context: Context, isClicked: Boolean) {
        preferences(context).edit().putBoolean(KEY_REMEMBER_ME, isClicked).apply()
    }

    fun getUserCredentials(context: Context): String? = preferences(context).getString(KEY_CREDENTIALS, null)

    fun saveUserCredentials(context: Context, encryptedCredentials: String) {
        preferences(context).edit().putString(KEY_CREDENTIALS, encryptedCredentials).apply()
    }

    fun isUserLoggedIn(context: Context): Boolean = preferences(context).getBoolean(KEY_LOGGED_IN, false)

    fun setUserLoggedIn(context: Context, isLoggedIn: Boolean?) {
        // A null argument is saved as false.
        preferences(context).edit().putBoolean(KEY_LOGGED_IN, isLoggedIn == true).apply()
    }

    /**
     * Forgets the login: the logged-in flag, remember-me and the saved credentials.
     */
    fun logout(context: Context) {
        // clear empties only this file, so afterwards the getters return their defaults.
        preferences(context).edit().clear().apply()
    }
}
