package daltara.max.appollution.modules.launch

import android.content.Context
import java.util.Locale

/**
 * Gives a context whose resources use the given locale and its layout direction.
 */
object ContextUtils {

    fun updateLocale(context: Context, locale: Locale): Context {
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
