package app.res

import android.content.res.ColorStateList
import android.content.res.Resources

/**
 * Reads colour resources as colour state lists.
 */
object ResourceColors {
    fun getColorStateList(resources: Resources, colorRes: Int, theme: Resources.Theme?): ColorStateList? =
        resources.getColorStateList(colorRes, theme)
}
