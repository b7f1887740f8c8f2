package app.ui.click

import android.view.View

/** Runs [action] on this view's thread once [delayMs] milliseconds have passed. */
fun View.postDelayedAction(delayMs: Long, action: () -> Unit) {
    postDelayed({ action() }, delayMs)
}
