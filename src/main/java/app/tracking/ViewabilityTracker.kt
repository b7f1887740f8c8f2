package app.tracking

import android.os.SystemClock
import android.view.View
import java.lang.ref.WeakReference

/**
 * Follows how visible an ad view is since [startTime] and which of its stats are due.
 */
class ViewabilityTracker(view: View?, source: String?) {
    @JvmField
    val startTime: Long = SystemClock.elapsedRealtime()

    @JvmField
    val viewReference: WeakReference<View>? = view?.let { WeakReference(it) }

    @JvmField
    val pendingStats = StatList(source)

    @JvmField
    val timedStats = StatList(source)
}
