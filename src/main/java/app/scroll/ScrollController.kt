/*
 * Holds drag state for a scroll handle: current and last offsets, dragging and hidden flags, a
 * main-thread handler, and hide and show tasks built around this controller.
 */
package app.scroll

import android.os.Handler
import android.os.Looper
import android.view.View
import app.dispatch3.ActionDispatcher
import app.fragment.UiTask
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

class ScrollController(val scrollHandle: WPSViewerScrollHandleInter) {
    var offsetX = 0f
    var offsetY = 0f
    var lastOffsetX = 0f
    var lastOffsetY = 0f
    var isDragging = false
    var isHandleHidden = false
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val hideTask = ActionDispatcher(this, 17)
    val showTask = UiTask(this, 19)

    /** A click held back on [targetView] until the show task runs. */
    var pendingClick = false
    /**
     * Must be assigned before use, or reading it throws.
     */
    lateinit var targetView: View
}
