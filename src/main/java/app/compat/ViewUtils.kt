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
    private const val DEFAULT_INTERVAL_MS = 600L

    /** Runs action for a click unless the last accepted click was less than intervalMs ago. */
    private class ThrottledClickListener(
        private val intervalMs: Long,
        private val action: (View) -> Any?
    ) : View.OnClickListener {
        private var lastClickAt = 0L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (lastClickAt != 0L && now - lastClickAt < intervalMs) return
            lastClickAt = now
            action(v)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun setThrottledClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) {
        view?.setOnClickListener(ThrottledClickListener(intervalMs, action))
    }

    @JvmStatic
    @JvmOverloads
    fun setOnSingleClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setDebouncedClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setThrottledClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setSingleClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setOnClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setSafeClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setDebouncedClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setOnThrottledClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setClickAction(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun onClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun onThrottledClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun throttleClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setOnDebouncedClickListener(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setOnClickAction(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    @JvmOverloads
    fun setOnClickWithInterval(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)

    @JvmStatic
    fun setDefaultThrottledClick(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    fun setClickListenerWithDefaultDelay(view: View?, action: (View) -> Any?) =
        setThrottledClickListener(view, DEFAULT_INTERVAL_MS, action)

    @JvmStatic
    @JvmOverloads
    fun bindClick(view: View?, intervalMs: Long = DEFAULT_INTERVAL_MS, action: (View) -> Any?) =
        setThrottledClickListener(view, intervalMs, action)
}
