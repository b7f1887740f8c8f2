package app.graphics.color

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

/** Makes typefaces out of fetched font files. */
object FontLoader {
    @JvmField val impl = Impl()

    /** Builds a typeface from the fetched fonts in the given style. */
    class Impl {
        fun createFromFontInfo(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? =
            TypefaceCompat.createFromFontInfo(context, null, fonts, style)
    }
}
