/*
 * Stateless helpers that convert dp to pixels and hide the soft keyboard, each accepting a null
 * Context or Activity.
 */
package daltara.max.appollution.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

@Suppress("unused")
object UiUtils {

    @JvmStatic
    fun convertToPixels(context: Context?, nDP: Int): Int {
        if (context !== null)
            // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is
            // 4.5, plus 0.5 gives 5.
            return (nDP * context.resources.displayMetrics.density + 0.5f).toInt()
        return nDP
    }

    @JvmStatic
    fun hideSoftKeyboard(refActivity: Activity?) {
        // Needs a focused view's window token; without one, nothing happens.
        if (refActivity != null && refActivity.currentFocus != null &&
            refActivity.currentFocus!!.windowToken != null) {

            val inputMethodManager = refActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(refActivity.currentFocus!!.windowToken, 0)
        }
    }
}
