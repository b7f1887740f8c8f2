package app.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Touches on the app list of [dialog]: while a finger is on [list] the sheet does not drag, so
 * the list scrolls instead; lifting or cancelling lets the sheet drag again. The list itself
 * still handles every touch.
 */
class ScrollTouchListener(
    private val dialog: SharePdfPreviewBottomDialog,
    private val list: RecyclerView
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                dialog.sheetBehavior?.isDraggable = false
                list.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dialog.sheetBehavior?.isDraggable = true
                list.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }
}
