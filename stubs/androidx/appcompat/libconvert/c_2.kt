// Stand-in for the obfuscated accessor of the libconvert dynamic feature (see ConvertCore.kt),
// because that feature cannot be had here.
package androidx.appcompat.libconvert

import android.content.Context

/**
 * Hands out the one [ConvertCore] of the process, so that a running conversion can be seen and
 * stopped from anywhere.
 */
object c_2 {
    private val core = ConvertCore()

    @JvmStatic
    fun c(context: Context): ConvertCore = core
}
