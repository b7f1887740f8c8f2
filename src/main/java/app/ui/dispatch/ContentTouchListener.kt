package app.ui.dispatch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets a multi-line text field inside a scrolling form scroll its own text: while the field can
 * scroll, the parent is asked not to take the gesture, until the finger lifts.
 */
class ContentTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            val up = event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL
            v.parent?.requestDisallowInterceptTouchEvent(!up)
        }
        return false
    }
}
