/*
 * Every setter here ends in the three-argument setThrottledClickListener, which wraps the action
 * in a new ThrottledClickListener and sets it on the view. The two-argument forms pass
 * DEFAULT_INTERVAL_MS. Each listener keeps its own time of the last accepted click, so the
 * throttle is per view and per setting: setting a listener again starts from a fresh state. A null
 * view is skipped without error.
 */
package app.compat

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that ignore repeated taps: after a click runs, further clicks on the same view
 * within the interval (600 ms unless given) are dropped, so a double tap does not open a screen or
 * run an action twice. The many names are the ones the screens were written against; all of them
 * set such a listener.
 */
object ViewUtils {
    /**
     * The interval of every overload that takes no intervalMs; the click extension functions pass
     * the same 600 ms as their default.
     */
    private const val DEFAULT_INTERVAL_MS = 600L

    /** Runs action for a click unless the last accepted click was less than intervalMs ago. */
    private class ThrottledClickListener(
        private val intervalMs: Long,
        private val action: (View) -> Any?
    ) : View.OnClickListener {
        /**
         * Zero means no click has been accepted yet, so the first click always runs, even if
         * elapsedRealtime is still below intervalMs just after boot.
         */
        private var lastClickAt = 0L

        override fun onClick(v: View) {
            // elapsedRealtime counts from boot and keeps counting in deep sleep, so changes to the
            // wall clock can neither block clicks nor let repeats through.
            val now = SystemClock.elapsedRealtime()
            // With intervalMs 600 and a click accepted at 10000, a click at 10400 (400 < 600) is
            // dropped, and one at 10600 (600, not less) runs. A dropped click leaves lastClickAt
            // alone, so the wait is measured from the last accepted click, not the last tap. With
            // intervalMs zero or negative, the difference is never below it, so every click runs.
            if (lastClickAt != 0L && now - lastClickAt < intervalMs) return
            // The time is stored before the action runs, so the click counts toward the throttle
            // even if the action throws.
            lastClickAt = now
            // The action's result is thrown away; the Any? return type lets callers pass lambdas
            // whose last expression has any type.
            action(v)
        }
    }

    @JvmStatic
    fun setThrottledClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) {
        // This replaces any click listener the view had. Setting a click listener also makes the
        // view clickable.
        view?.setOnClickListener(ThrottledClickListener(intervalMs, action))
    }

    /** Sets l as the view's click listener as it is, with no throttling; a null view is skipped. */
    @JvmStatic
    fun setViewListener(view: View?, l: View.OnClickListener) {
        // Since this listener is not wrapped, a listener set here also drops any throttled
        // listener the view had before.
        view?.setOnClickListener(l)
    }

    /**
     * This is the two-argument form; from here to the end, each pair forwards either the given
     * interval or DEFAULT_INTERVAL_MS to the method above, with no behavior of its own.
     */
    @JvmStatic
    fun setThrottledClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setOnSingleClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setOnSingleClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setDebouncedClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setDebouncedClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setThrottledClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setThrottledClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setSingleClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setSingleClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setOnClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setOnClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setSafeClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setSafeClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setDebouncedClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setDebouncedClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setOnThrottledClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setOnThrottledClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setClickAction(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setClickAction(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun onClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun onClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun onThrottledClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun onThrottledClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun throttleClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun throttleClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setOnDebouncedClickListener(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setOnDebouncedClickListener(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setOnClickAction(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setOnClickAction(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setOnClickWithInterval(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setOnClickWithInterval(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    /**
     * Like the two-argument setThrottledClickListener, this always uses the 600 ms default and has
     * no interval overload.
     */
    @JvmStatic
    fun setDefaultThrottledClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setClickListenerWithDefaultDelay(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun bindClick(view: View?, intervalMs: Long, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    /**
     * This is the last of the forwarding names; a change to throttling belongs in
     * ThrottledClickListener, which every one of them shares.
     */
    @JvmStatic
    fun bindClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)
}
