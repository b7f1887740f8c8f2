package ui

import android.view.View

/** Runs [action] on every click of this view, with no debounce (the subscribe buttons). */
fun View.attachNoDelay(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}
