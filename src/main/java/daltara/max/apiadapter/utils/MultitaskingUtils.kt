/*
 * Tells whether the caller runs on Android's main thread by comparing the current thread's id with
 * the main looper's.
 */
package daltara.max.apiadapter.utils

import android.os.Looper

object MultitaskingUtils {
    @JvmStatic
    fun printIsMainThread(): String {

        return if (isMainThread()) "executing on Main Thread" else "executing on Background Thread"

    }
    @JvmStatic
     fun isMainThread() = Looper.getMainLooper().thread.id == Thread.currentThread().id

}
