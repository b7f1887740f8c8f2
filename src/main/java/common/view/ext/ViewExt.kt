@file:JvmName("ViewExt")

package common.view.ext

import android.view.View
import app.compat.setDebouncedClickListener

/**
 * A click on [view] that ignores repeats within [intervalMs], in the form Java callers use: bit 1
 * of [defaults] leaves the interval at the app's usual debounce time.
 */
fun setOnClickDebounced(view: View, intervalMs: Long, onClick: (View) -> Unit, defaults: Int) {
    if (defaults and 1 != 0) view.setDebouncedClickListener(listener = onClick)
    else view.setDebouncedClickListener(intervalMs, onClick)
}
