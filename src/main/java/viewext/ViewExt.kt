package viewext

import android.view.View
import app.compat.ViewUtils

/** A click listener that drops a click within 600 ms of the last accepted one. */
fun View.setOnSingleClick(listener: (View) -> Any?) = ViewUtils.setThrottledClickListener(this, 600L, listener)
