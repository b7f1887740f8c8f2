package paywall

import android.content.Context
import android.graphics.Color
import device.DeviceUtils
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * Fast devices get a 200 ms animation and all others 3000 ms.
 */
fun Context.getAnimationDuration(): Long {
    RemoteConfig.getInfra()
    return when {
        DeviceUtils.isFastDevice(this) -> 200L
        else -> 3000L
    }
}

/**
 * Builds a new array on every call; callers depend on the order of these five colours.
 */
fun getPaletteColors(): IntArray = intArrayOf(
    Color.parseColor("#4CB2F8"),
    Color.parseColor("#A4D9FF"),
    Color.parseColor("#7EC8FF"),
    Color.parseColor("#32A9FF"),
    Color.parseColor("#3EA7FF")
)
