package ocr

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import zalrorio.scan.pdf.scanner.free.utils.adapterPosition

/**
 * Handles tap vs. drag distinction for [OcrBlockAdapter] items.
 * On MOVE: past the touch slop the touch no longer counts as a click; a horizontal move
 * past it notifies the drag listener. On UP: performs click if not moved.
 */
internal class BlockTouchListener(
    private val holder: OcrBlockAdapter.OcrBlockViewHolder,
    private val adapter: OcrBlockAdapter
) : View.OnTouchListener {

    /**
     * The down coordinates are relative to the view and are compared on MOVE.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var moved: Boolean = false

    private val touchSlop: Int = ViewConfiguration.get(holder.textView.context).getScaledTouchSlop()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE. Other actions, such
        // as cancel, fall through and leave moved unchanged.
        when (event.getAction()) {
            0 -> {
                downX = event.getX()
                downY = event.getY()
                moved = false
                // Consuming DOWN is what delivers the later MOVE and UP events to this listener.
                return true
            }
            1 -> {
                if (!this.moved) v.performClick()
                return true
            }
            2 -> {
                val absX = Math.abs(event.getX() - this.downX)
                val absY = Math.abs(event.getY() - this.downY)
                // Each axis is checked separately. With slop 8, dx 10 and dy 3 starts a drag. With
                // dx 3 and dy 10, only the click is suppressed.
                if (absX > this.touchSlop.toFloat() || absY > this.touchSlop.toFloat()) {
                    this.moved = true
                    if (absX > this.touchSlop.toFloat()) {
                        val pos = adapterPosition(this.holder)
                        // This fires on every MOVE past the slop, not only the first.
                        this.adapter.dragListener.onDragStart(pos)
                        return true
                    }
                }
            }
        }
        return true
    }
}
