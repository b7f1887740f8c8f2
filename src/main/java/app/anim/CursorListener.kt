package app.anim

import android.graphics.PointF
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.util.concurrent.Callable
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView

/**
 * Listens for [target], by [kind]: 1 the cursor handle over a document viewer, whose drag moves
 * the viewer's magnifier and whose release clears it; 4 a task chain link that runs a callable
 * once the task before it is done.
 */
class CursorListener(private val target: Any, private val kind: Int) :
    CursorHandleView.CursorHandleListener, Continuation<Any?, Any?> {

    private fun magnify(x: Float, y: Float) {
        val list = (target as WPSViewerScrollHandleInter).listView ?: return
        list.setMoveLocation(x, y, list.findPageViewAt(x, y))
    }

    override fun onDragStart(x: Float, y: Float) = magnify(x, y)

    override fun onCursorMove(location: PointF?) {
        if (location != null) magnify(location.x, location.y)
    }

    override fun onCursorLocation(location: PointF?) {
        if (location != null) magnify(location.x, location.y)
    }

    override fun onHandleReleased() {
        (target as WPSViewerScrollHandleInter).listView?.clearMagnifier(true)
    }

    override fun then(task: Task<Any?>): Any? = (target as Callable<*>).call()
}
