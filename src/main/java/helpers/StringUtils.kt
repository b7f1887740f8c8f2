/*
 * Returns the locale that the context's resources are configured with.
 */
package helpers

import android.content.Context
import android.os.Build
import java.util.Locale

/** Text helpers. */
object StringUtils {
    /** The context's first configured locale. */
    @JvmStatic
    fun getLocale(context: Context): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the configuration holds a list of locales, and index 0 is the top
            // preference.
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
}
