package zalrorio.scan.pdf.scanner.free.wps.scroll

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.dispatch3.ActionDispatcher
import com.google.android.spw.system.beans.pagelist.APageListView

/**
 * The draggable thumb beside the Word page list. Its position along the host is the list's scroll
 * progress (0 at the start edge, 1 at the end): the list moves it through setScroll, and dragging
 * it reports the new progress to the host. It hides itself 2 s after the last move.
 */
class WPSScrollHandle(context: Context) : View(context) {

    /** Told when the user drags the thumb and when the thumb hides. */
    interface OnHandleScrollListener {
        fun onHandleScrolled(progress: Float)
        fun onHandleHidden()
    }

    /** Which way the thumb runs: along the host's height when vertical, else along its width. */
    class LayoutHelper(private val vertical: Boolean) {
        fun isVertical(): Boolean = vertical
    }

    private var listener: OnHandleScrollListener? = null
    private var listView: APageListView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99000000") }
    private val thumb = RectF()
    private val hideTask = ActionDispatcher(this, 18)
    var isTouched = false
    var editModel = false
    var layoutHelper: LayoutHelper? = LayoutHelper(true)
    var dragStart = 0f
    var dragDelta = 0f
    var scrollOffset = 0f
    var handleOffset = 0f
    private val density = context.resources.displayMetrics.density
    private val thumbWidth = (24 * density).toInt()
    private val thumbHeight = (48 * density).toInt()

    /** The distance the thumb can travel inside its host. */
    val scrollRange: Float
        get() {
            val host = parent as? View ?: return 0f
            return if (layoutHelper?.isVertical() != false) (host.height - thumbHeight).toFloat()
            else (host.width - thumbWidth).toFloat()
        }

    fun setPageNumViewScrollListener(listener: OnHandleScrollListener?) {
        this.listener = listener
    }

    fun setListView(listView: APageListView?) {
        this.listView = listView
    }

    /** In edit mode the thumb stays hidden, so it never covers the text being edited. */
    @JvmName("changeEditModel")
    fun setEditModel(editModel: Boolean) {
        this.editModel = editModel
        if (editModel) visibility = GONE
    }

    /** Adds the thumb at the host's end edge. */
    fun setupLayout(host: ViewGroup) {
        (parent as? ViewGroup)?.removeView(this)
        val params = RelativeLayout.LayoutParams(thumbWidth, thumbHeight)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        host.addView(this, params)
        visibility = GONE
    }

    /** Places the thumb at progress (0 to 1) and shows it for a while. */
    fun setScroll(progress: Float) {
        val range = scrollRange
        scrollOffset = progress.coerceIn(0f, 1f) * range
        if (layoutHelper?.isVertical() != false) y = scrollOffset else x = scrollOffset
        if (!editModel) visibility = VISIBLE
        removeCallbacks(hideTask)
        postDelayed(hideTask, 2000L)
    }

    fun hideHandle() {
        if (isTouched) return
        visibility = GONE
        listener?.onHandleHidden()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        thumb.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(thumb, width / 2f, width / 2f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val vertical = layoutHelper?.isVertical() != false
        val pos = if (vertical) event.rawY else event.rawX
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTouched = true
                dragStart = pos
                handleOffset = scrollOffset
                removeCallbacks(hideTask)
            }
            MotionEvent.ACTION_MOVE -> {
                dragDelta = pos - dragStart
                val range = scrollRange
                if (range > 0) {
                    scrollOffset = (handleOffset + dragDelta).coerceIn(0f, range)
                    if (vertical) y = scrollOffset else x = scrollOffset
                    listener?.onHandleScrolled(scrollOffset / range)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouched = false
                dragDelta = 0f
                postDelayed(hideTask, 2000L)
            }
        }
        return true
    }
}
