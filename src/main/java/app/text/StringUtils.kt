package app.text

import android.content.Context
import java.util.Locale

/**
 * Small string helpers: joining parts, replacing a placeholder, the user's locale.
 */
object StringUtils {
    /** Joins [parts] in order; a null part is written as "null". */
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    @JvmStatic
    fun join(vararg parts: Any?): String = concat(*parts)

    /** [text] with every [target] replaced by [replacement]. */
    @JvmStatic
    fun replace(text: String, target: String, replacement: String): String = text.replace(target, replacement)

    /** The first locale of the user's configuration. */
    @JvmStatic
    fun getLocale(context: Context): Locale {
        val locales = context.resources.configuration.locales
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }
}
