package locale

import android.content.Context
import java.util.Locale

/**
 * Locale helpers (API 24 and later).
 */
object StringUtils {
    /** The first locale of the context's configuration, the one its strings are resolved in. */
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]
}
