package app.text

import android.text.Html
import android.text.Spanned

/**
 * Parses HTML markup into styled text (API 24 and later).
 */
object HtmlCompat {
    fun toSpanned(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}
