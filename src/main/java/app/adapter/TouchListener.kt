package app.adapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * A touch going down on a page of the grid makes it the page held for dragging
 * ([DocumentListAdapter.dragViewHolder]). The touch is not consumed, so the click still fires.
 */
class TouchListener(
    private val adapter: DocumentListAdapter,
    private val holder: DocumentListAdapter.DocumentViewHolder,
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            adapter.dragViewHolder = holder
        }
        return false
    }
}
