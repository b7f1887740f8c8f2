package app.scroll

import android.os.Handler
import android.os.Looper
import app.dispatch3.ActionDispatcher
import app.fragment.UiTask
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

/**
 * mainHandler is bound to the main looper, so anything posted through it runs on the UI thread.
 */
class ScrollController(val scrollHandle: WPSViewerScrollHandleInter) {
    var offsetX = 0f
    var offsetY = 0f
    var lastOffsetX = 0f
    var lastOffsetY = 0f
    var isDragging = false
    var isHandleHidden = false
    val mainHandler = Handler(Looper.getMainLooper())
    val hideTask = ActionDispatcher(this, 17)
    val showTask = UiTask(this, 19)
}
