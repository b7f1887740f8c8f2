/*
 * A lifecycle listener that ends a subscribe screen's loading state once the user comes back from
 * an activity whose simple class name is ProxyBillingActivity. When that activity starts, a marker
 * is set. The next resume of a BasePaywallActivity clears the marker and calls dismissLoading. A
 * shared instance is handed out by WatcherHolder.getInstance.
 */
package app.compat

import android.annotation.SuppressLint
import android.app.Activity
import paywall.BasePaywallActivity as BaseSubscribeActivity
import screens.TrackedScreen

class ProxyBillingWatcher : ActivityTracker.ActivityCallback {
    override fun onActivityPreCreated(activity: Activity) {
        if (activity is TrackedScreen) {
            val screen: TrackedScreen = activity
        }
    }

    override fun onActivityPreResumed(activity: Activity) {
        if (activity is TrackedScreen) {
            val screen: TrackedScreen = activity
        }
    }

    /**
     * Latest activity that was started or resumed. onActivityResumed2 assigns it before the cast,
     * so the cast always sees the resumed subscribe screen.
     */
    private var activity: Activity? = null

    /**
     * Matched by simple class name only, so a class with that simple name in any package sets it.
     * It stays set across other resumes until a subscribe screen resumes.
     */
    private var pendingBillingName: String? = null

    override fun onActivityStarted2(activity: Activity) {
        if (activity.javaClass.simpleName == "ProxyBillingActivity") {
            pendingBillingName = "ProxyBillingActivity"
        }
        this.activity = activity
    }

    override fun onActivityStopped2(activity: Activity) {
    }

    override fun onActivityResumed2(activity: Activity) {
        this.activity = activity
        // The billing flow has returned to the subscribe screen
        if (activity is BaseSubscribeActivity) {
            if (pendingBillingName == "ProxyBillingActivity") {
                pendingBillingName = null
                (this.activity as BaseSubscribeActivity).dismissLoading()
            }
        }
    }

    override fun onActivityDestroyed2(activity: Activity) {
    }

    override fun onActivityPaused2(activity: Activity) {
    }

    override fun onActivityCreated2(activity: Activity) {
    }

    class WatcherHolder {
        /**
         * Uses the same double-checked locking as TrackerHolder, with a volatile instance and a
         * second read under the lock.
         */
        fun getInstance(): ProxyBillingWatcher? {
            val current = instance
            if (current == null) {
                synchronized(this) {
                    val localWatcher: ProxyBillingWatcher? = instance
                    if (localWatcher == null) {
                        val created = ProxyBillingWatcher()
                        instance = created
                        return created
                    } else {
                        return localWatcher
                    }
                }
            }
            return current
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ProxyBillingWatcher? = null

        @JvmField
        val holder = WatcherHolder()
    }
}
