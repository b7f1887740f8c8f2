package viewtracking

import android.app.Activity
import java.lang.ref.WeakReference

/** Follows the views of one activity, without keeping the activity alive. */
class ActivityViewTracker(activity: Activity) {
    @JvmField
    val activityReference = WeakReference(activity)
}
