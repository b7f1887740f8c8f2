package app.bridge2

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps [AppListModel.currentActivity] on the activity in front, so the bridge can load ads
 * into it; [handler] is the bridge it serves.
 */
class LifecycleTracker(val handler: MethodChannelHandler) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        AppListModel.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (AppListModel.currentActivity === activity) AppListModel.currentActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
