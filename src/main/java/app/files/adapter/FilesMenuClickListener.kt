/*
 * Runs a menu action chosen by type. Type 0 opens from a source and records "b" as lastSource.
 * Type 1 stops the swipe-refresh spinner and stamps a strictly increasing refresh time. Any other
 * type opens SettingActivity.
 */
package app.files.adapter

import app.pack.MonotonicClock
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity

class MenuClickRouter(private val fragment: PDFFilesFragment, private val type: Int) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (type) {
            0 -> {
                val activity = fragment.activity
                if (activity != null) {
                    fragment.openFromSource(activity)
                }
                // Recorded even when there is no activity and nothing was opened.
                fragment.lastSource = "b"
            }

            1 -> {
                fragment.swrRcvFile.isRefreshing = false
                // Strictly increasing timestamp
                var now = System.currentTimeMillis()
                val last = MonotonicClock.lastTime
                if (now > last) {
                    MonotonicClock.lastTime = now
                } else {
                    // Used when the clock hasn't passed the last stamp, in the same millisecond or
                    // after the clock was set back. Example: last 1000 and now 1000 gives 1001.
                    // lastTime lives in the MonotonicClock object, so every caller gets a stamp
                    // above the previous one.
                    now = 1L + last
                    MonotonicClock.lastTime = now
                }
                fragment.lastRefreshTime = now
            }

            else -> {
                val activity = fragment.activity
                if (activity != null) {
                    SettingActivity.start(activity, false)
                }
            }
        }
    }
}
