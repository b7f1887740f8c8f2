/*
 * Passes Android activity lifecycle events on to a list of ActivityCallback listeners through one
 * shared ActivityTracker, which TrackerHolder.getInstance creates and gives an empty callbacks
 * list. Created, started, paused, stopped and destroyed events reach each non-null callback in
 * list order, and save-instance-state is ignored. A resume does not call the listeners. It records
 * the activity and posts a DispatchRunnable on a main-looper Handler to run after 200 ms, after
 * removing the one left pending by the previous resume. startedActivity and resumedActivity keep
 * the latest activity for their event.
 */
package app.compat

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.dispatch4.DispatchRunnable

/**
 * Application-level lifecycle listener that passes events to each ActivityCallback in callbacks,
 * in list order, skipping null entries.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Latest activity passed to onActivityResumed. No method of this class clears it, so it still
     * refers to the activity after that activity is paused or destroyed.
     */
    var resumedActivity: Activity? = null

    /**
     * Created on the first resume and bound to the main looper, so the delayed runnable runs on
     * the UI thread.
     */
    private var handler: Handler? = null

    /**
     * Last runnable posted by onActivityResumed. It is kept so that the next resume can remove it
     * if its 200 ms have not yet passed.
     */
    private var pendingRunnable: DispatchRunnable? = null

    @JvmField
    var isForeground: Boolean = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException;
     * TrackerHolder assigns an empty list as soon as it creates the tracker. Null entries are
     * allowed and are skipped by every loop.
     */
    lateinit var callbacks: ArrayList<ActivityCallback?>

    /** Set by ActivityLifecycleObserver on the app's ON_RESUME and cleared on its ON_STOP. */
    @JvmField
    var initialized: Boolean = false

    /**
     * Adding to or removing from callbacks inside a listener call makes the ArrayList iterator
     * throw ConcurrentModificationException.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        val activityIterator = callbacks.iterator()
        while (activityIterator.hasNext()) {
            val activity2 = activityIterator.next()
            activity2?.onActivityCreated2(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val activityIterator = callbacks.iterator()
        while (activityIterator.hasNext()) {
            val activity2: ActivityCallback? = activityIterator.next()
            if (activity2 != null) {
                activity2.onActivityDestroyed2(activity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val activityIterator = callbacks.iterator()
        while (activityIterator.hasNext()) {
            val activity2: ActivityCallback? = activityIterator.next()
            if (activity2 != null) {
                activity2.onActivityPaused2(activity)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
        // Copied to a local so that the smart cast to non-null holds for removeCallbacks.
        val pendingRunnable = pendingRunnable
        if (pendingRunnable != null) {
            handler?.removeCallbacks(pendingRunnable)
        }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        // Replaces any pending runnable with a new one that runs 200 ms later
        DispatchRunnable(1, this, activity).also {
            this.pendingRunnable = it
            // Example: resumes at 0 ms and 150 ms leave only the second runnable, which runs at
            // 350 ms.
            handler?.postDelayed(it, 200)

        }
    }

    @JvmField
    var startedActivity: Activity? = null

    /**
     * startedActivity is set before the listeners run, so each onActivityStarted2 already sees the
     * new value.
     */
    override fun onActivityStarted(activity: Activity) {
        startedActivity = activity
        val activityIterator = callbacks.iterator()
        while (activityIterator.hasNext()) {
            val activity2: ActivityCallback? = activityIterator.next()
            if (activity2 != null) {
                activity2.onActivityStarted2(activity)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val activityIterator = callbacks.iterator()
        while (activityIterator.hasNext()) {
            val activity2: ActivityCallback? = activityIterator.next()
            if (activity2 != null) {
                activity2.onActivityStopped2(activity)
            }
        }
    }

    /**
     * This class calls only onActivityCreated2, onActivityStarted2, onActivityPaused2,
     * onActivityStopped2 and onActivityDestroyed2. onActivityPreCreated, onActivityPreResumed and
     * onActivityResumed2 are not called here.
     */
    interface ActivityCallback {
        fun onActivityPreCreated(activity: Activity)

        fun onActivityPreResumed(activity: Activity)

        fun onActivityStarted2(activity: Activity)

        fun onActivityStopped2(activity: Activity)

        fun onActivityResumed2(activity: Activity)

        fun onActivityDestroyed2(activity: Activity)

        fun onActivityPaused2(activity: Activity)

        fun onActivityCreated2(activity: Activity)
    }

    class TrackerHolder {
        /**
         * Double-checked locking. The volatile read skips the lock once instance is set, and the
         * second read inside synchronized stops two threads from each creating a tracker.
         * callbacks is assigned before the tracker is published to instance, so no thread gets a
         * tracker without a list.
         */
        fun getInstance(): ActivityTracker? {
            val current = instance
            if (current == null) {
                synchronized(this) {
                    val localTracker = instance
                    if (localTracker == null) {
                        val created = ActivityTracker()
                        created.callbacks = ArrayList()
                        instance = created
                        return created
                    } else {
                        return localTracker
                    }
                }
            }
            return current
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ActivityTracker? = null

        @JvmField
        val provider = TrackerHolder()
    }
}
