package daltara.max.appollution.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import daltara.max.appollution.ApplicationMy

/**
 * The app's resources by name, and the names of resource ids.
 */
object ResourceUtils {

    /**
     * The entry name of a resource id (a view's id in the logs), or the number itself when no
     * resource has that id, e.g. -1 for "none".
     */
    fun getResourceNameById(id: Int): String = try {
        ApplicationMy.getAppContext().resources.getResourceEntryName(id)
    } catch (e: Resources.NotFoundException) {
        id.toString()
    }

    /**
     * The string of that name, or null when there is none.
     */
    fun getStringResourceByName(name: String): CharSequence? {
        val id = getIdentifier(name, "string")
        return if (id == 0) null else ApplicationMy.getAppContext().resources.getText(id)
    }

    /**
     * The drawable of that name, or null when there is none.
     */
    fun getDrawableResourceByName(name: String): Drawable? {
        val id = getIdentifier(name, "drawable")
        return if (id == 0) null else ContextCompat.getDrawable(ApplicationMy.getAppContext(), id)
    }

    private fun getIdentifier(name: String, type: String): Int {
        val context = ApplicationMy.getAppContext()
        return context.resources.getIdentifier(name, type, context.packageName)
    }
}
