package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The preferences that the ad revenue (tROAS) totals are kept in, with the pro flag and the
 * editor held in memory once read.
 */
object TaiChiPrefs {
    private const val NAME = "taichi"

    /** The stored "taichi_pro_enable" flag once read; null before. */
    @JvmStatic
    var proEnabled: Boolean? = null

    /** The editor of [getPreferences], kept once made. */
    @JvmStatic
    var editor: SharedPreferences.Editor? = null

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
}
