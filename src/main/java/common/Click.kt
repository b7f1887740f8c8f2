package common

import android.view.View
import app.compat.ViewUtils

/** Runs [action] on a click of this view; a click within [intervalMs] of the last one is dropped. */
fun View.click(intervalMs: Long = 600L, action: (View) -> Unit) =
    ViewUtils.setThrottledClickListener(this, intervalMs, action)
