package views

import android.view.View

/** Runs [action] with the view when it is clicked. */
fun View.click(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}
