package zalrorio.scan.pdf.scanner.free.reader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.tasks3.TaskRunnable
import lib.zj.pdfeditor.ReaderView

/**
 * The fast-scroll handle beside the PDF reader: it moves with the reading position, shows while
 * the pages scroll and hides a moment after. It can be kept hidden (while zoomed in or drawing).
 */
class PDFScrollHandle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** The reader this handle follows, found by setupHandle. */
    var pdfView: ReaderView? = null
    var handleImage: ImageView? = null
    /** Null until the handle image is placed, then whether it sits at the end side. */
    var alignedEnd: Boolean? = null
    val viewContext: Context
        get() = context
    val hideHandler = Handler(Looper.getMainLooper())
    val hideRunnable = Runnable { visibility = View.GONE }
    var keepHidden = false

    /** Finds the reader that took this handle and places the handle image. */
    fun setupHandle() {
        pdfView = findReader(rootView)
        post(TaskRunnable(this, 20))
    }

    private fun findReader(view: View): ReaderView? {
        if (view is ReaderView && view.scrollHandle === this) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findReader(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    fun isHandleShown(): Boolean = visibility == View.VISIBLE

    /** Keeps the handle hidden (true) or lets it show again when the pages scroll (false). */
    fun setForceHide(hide: Boolean) {
        keepHidden = hide
        if (hide) {
            hideHandler.removeCallbacks(hideRunnable)
            visibility = View.GONE
        }
    }

    /** Moves the handle to the reading position, 0 at the top of the document and 1 at its end. */
    fun setScroll(fraction: Float) {
        val parentView = parent as? View ?: return
        val range = parentView.height - height
        translationY = fraction.coerceIn(0f, 1f) * range.coerceAtLeast(0)
        if (!keepHidden) {
            visibility = View.VISIBLE
            hideHandler.removeCallbacks(hideRunnable)
            hideHandler.postDelayed(hideRunnable, HIDE_DELAY)
        }
    }

    private companion object {
        const val HIDE_DELAY = 1500L
    }
}
