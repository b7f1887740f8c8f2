package fonts

import android.content.Context
import android.graphics.Typeface

/** Loads a font resource for the paywall texts; null when it cannot be loaded. */
object FontLoader {
    @JvmStatic
    fun load(fontRes: Int, context: Context): Typeface? = app.font.FontUtils.getFont(fontRes, context)
}
