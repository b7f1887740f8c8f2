/*
 * Passes lifecycle events from a LifecycleOwner on to an ActivityTracker's callbacks. On the
 * resume event it notifies each non-null callback with the tracker's resumed activity. On the stop
 * event it notifies them with the tracker's started activity. The tracker's initialized flag is
 * shared between the two branches, and it limits resume notifications to one per stop–resume
 * cycle.
 */
package app.compat;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityLifecycleObserver implements LifecycleEventObserver {
    public final ActivityTracker tracker;

    public ActivityLifecycleObserver(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Only ordinals 2 and 4 act; any other event returns without touching the tracker.
        int ordinal = event.ordinal();
        ActivityTracker activityTracker = this.tracker;
        // Ordinal 2 is ON_RESUME in Lifecycle.Event's declared order; once the flag is set, later
        // resumes return early until a stop clears it.
        if (ordinal == 2) {
            if (activityTracker.initialized) {
                return;
            }
            // The flag is set before the null check, so a resume with no resumed activity still
            // uses up the notification until the next stop.
            activityTracker.initialized = true;
            Activity activity = activityTracker.getResumedActivity();
            if (activity == null) {
                return;
            }
            for (ActivityTracker.ActivityCallback activityCallback : activityTracker.callbacks) {
                if (activityCallback != null) {
                    activityCallback.onActivityPreCreated(activity);
                }
            }
            return;
        }
        // Ordinal 4 is ON_STOP; the flag is cleared even when no started activity exists and the
        // loop is skipped.
        if (ordinal == 4) {
            activityTracker.initialized = false;
            Activity startedActivity = activityTracker.startedActivity;
            if (startedActivity == null) {
                return;
            }
            for (ActivityTracker.ActivityCallback activityCallback : activityTracker.callbacks) {
                if (activityCallback != null) {
                    activityCallback.onActivityPreResumed(startedActivity);
                }
            }
        }
    }
}
