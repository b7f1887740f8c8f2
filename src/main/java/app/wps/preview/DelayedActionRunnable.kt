/*
 * Runs one of two deferred UI actions, chosen by which constructor built it. Both constructors
 * fill the same four fields, and the mode they set decides how run() casts those fields back. Mode
 * 0 reports a scroll to the activity and then pushes its page count to the scroll handle. Mode 1
 * smooth-scrolls a horizontal view to a child and then clears its pending-scroll flag.
 */
package app.wps.preview

import android.view.View
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.view.CaptureTypeHorizontalScrollView
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

internal class DelayedActionRunnable : Runnable {
    private val mode: Int
    private val target: Any
    private val value: Int
    private val argument: Any
    
    constructor(activity: BaseWPSActivity, value: Int, scrollHandle: WPSViewerScrollHandleInter) {
        this.mode = 0
        this.target = activity
        this.value = value
        this.argument = scrollHandle
    }
    
    constructor(scrollView: CaptureTypeHorizontalScrollView, loc: Ref.ObjectRef<*>, offset: Int) {
        this.mode = 1
        this.target = scrollView
        this.value = offset
        this.argument = loc
    }
    
    override fun run() {
        when (mode) {
            0 -> {
                val activity = target as BaseWPSActivity
                activity.onPageScrolled(1, value)
                val pageCount = activity.pageCount
                (argument as WPSViewerScrollHandleInter).setPageCount(pageCount)
            }
            else -> {
                // Scroll so the child's centre sits at the given offset
                val scrollView = target as CaptureTypeHorizontalScrollView
                val loc = argument as Ref.ObjectRef<*>
                val currentChildView = loc.element as View
                // Example: a child at left 300 with width 100 and an offset of 200 gives scrollX
                // 150. That puts the child's centre 200 px from the visible left edge.
                val scrollX = currentChildView.left + (currentChildView.width / 2) - value
                scrollView.smoothScrollTo(scrollX, 0)
                scrollView.isScrollPending = false
            }
        }
    }
}
