package app.font

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Loads the app's font resources (res/font) as typefaces.
 */
object FontUtils {

    /** Receives the position of a font entry that was picked or loaded. */
    interface Callback {
        fun onResult(position: Int)
    }

    /** The font [fontRes], or null when it cannot be loaded. */
    fun getTypeface(fontRes: Int, context: Context): Typeface? =
        try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /** Same as [getTypeface]. */
    fun getFont(fontRes: Int, context: Context): Typeface? = getTypeface(fontRes, context)

    /** Same as [getTypeface]. */
    fun loadFont(fontRes: Int, context: Context): Typeface? = getTypeface(fontRes, context)

    /** The font [fontRes], or the default typeface when it cannot be loaded. */
    fun loadTypeface(fontRes: Int, context: Context): Typeface =
        getTypeface(fontRes, context) ?: Typeface.DEFAULT
}
