/*
 * Tells whether code runs on the main thread, either as a flag or as a label ready for logging.
 */
package daltara.max.appollution.utils

import android.os.Looper

object MultitaskingUtils {

    //Check whether we are in the main thread
    @JvmStatic
    fun printIsMainThread(): String {
        return if (isMainThread()) {
            " {Executing on Main Thread} "
        } else " {Executing on Background Thread} "
    }

    @JvmStatic
    fun isMainThread(): Boolean {
        // The main looper's thread is the UI thread, so equal thread ids mean we are on it.
        return Looper.getMainLooper().thread.id == Thread.currentThread().id
    }
}
