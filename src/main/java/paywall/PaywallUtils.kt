/*
 * Gives paywall pages an animation length chosen by device speed and a fixed color palette.
 */
package paywall

import android.content.Context
import android.graphics.Color
import device.DeviceUtils
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/** The paywall pages' helpers. */
object PaywallUtils {
/**
 * Devices that DeviceUtils counts as fast get 200 ms; all others get 3000 ms.
 */
@JvmStatic
fun getAnimationDuration(context: Context): Long {
    RemoteConfig.getInfra()
    return when {
        DeviceUtils.isFastDevice(context) -> 200L
        else -> 3000L
    }
}

/**
 * Returns five fixed blue shades as a new array on each call.
 */
@JvmStatic
fun getPaletteColors(): IntArray = intArrayOf(
    Color.parseColor("#4CB2F8"),
    Color.parseColor("#A4D9FF"),
    Color.parseColor("#7EC8FF"),
    Color.parseColor("#32A9FF"),
    Color.parseColor("#3EA7FF")
)
}
