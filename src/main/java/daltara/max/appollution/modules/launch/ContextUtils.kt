package daltara.max.appollution.modules.launch

import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

/**
 * Gives a context whose resources use the given locale and its layout direction.
 */
class ContextUtils(base: Context) : ContextWrapper(base) {

    companion object {
        fun updateLocale(context: Context, locale: Locale): ContextWrapper {
            Locale.setDefault(locale)
            val configuration = context.resources.configuration
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            return ContextUtils(context.createConfigurationContext(configuration))
        }
    }
}
