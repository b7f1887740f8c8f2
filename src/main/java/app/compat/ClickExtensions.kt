package app.compat

import android.view.View

/*
 * Extension forms of the throttled click listeners in ViewUtils: a click within intervalMs of the
 * last accepted one is dropped.
 */

fun View.setDelayedClickListener(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

fun View.setDebouncedClickListener(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

fun View.setClickListener(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

fun View.setOnClick(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

fun View.clickWithDebounce(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

fun View.setOnSafeClickListener(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

fun View.setClickAction(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)

/**
 * The same throttled click under the name the smart-erase screen calls it by; with an empty
 * listener the view takes its clicks so that they do not reach the views below it.
 */
fun View.fadeOutAfter(intervalMs: Long = 600L, listener: (View) -> Any?) =
    ViewUtils.setThrottledClickListener(this, intervalMs, listener)
