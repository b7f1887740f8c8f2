package fbtracking

import android.view.View

/** Looks at a view the user fills in. */
fun interface ViewObserver {
    fun process(view: View)
}
