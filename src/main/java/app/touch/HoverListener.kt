package app.touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.adapter.DocumentListAdapter

/**
 * A touch on a row of the page grid that is not a page (kind 1, the footer): no page is held for
 * dragging any more. The touch is not consumed, so the row's click still fires.
 */
class HoverListener(private val adapter: DocumentListAdapter, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            adapter.dragViewHolder = null
        }
        return false
    }
}
