package dragselect

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-select on a RecyclerView: after onSelected starts a drag on an item (a long press), moving
 * the finger reports the item under it to the callback until the finger is lifted.
 */
class TouchHelper : RecyclerView.OnItemTouchListener {
    var callback: TouchCallback? = null

    private var active = false

    /** Starts a drag selection on the item at [position]. */
    fun onSelected(position: Int) {
        active = true
        callback?.onStarted(position)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!active || rv.adapter == null || rv.adapter!!.itemCount == 0) return false
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            finish()
        }
        return active
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!active) return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION) callback?.onMoved(position)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> finish()
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun finish() {
        active = false
        callback?.onFinished()
    }
}
