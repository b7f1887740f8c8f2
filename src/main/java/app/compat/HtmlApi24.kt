package app.compat

import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.annotation.RequiresApi

/**
 * Html.fromHtml in the form API 24 added, kept apart so callers can branch on the SDK level.
 */
@RequiresApi(Build.VERSION_CODES.N)
object HtmlApi24 {
    @JvmStatic
    fun fromHtml(source: String): Spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
}
