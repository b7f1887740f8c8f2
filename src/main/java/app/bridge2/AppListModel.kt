package app.bridge2

import android.app.Activity

/** The activity now in front, as [LifecycleTracker] keeps it; null when none is resumed. */
object AppListModel {
    @JvmField
    var currentActivity: Activity? = null
}
