/*
 * Runs one of three actions on RemoveBgActivity when invoked: mode 0 switches to RectangleMode,
 * mode 1 stores the String as selectedValue, and any other mode logs an erase reset and empties
 * the drawing history.
 */
package app.removebg.listeners

import app.analytics.AnalyticsTracker
import android.view.ViewGroup
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode

class RemoveBgClearCallback(
    val activity: RemoveBgActivity,
    val mode: Int,
) : Function1<Any?, Unit> {
    override operator fun invoke(value: Any?) {
        when (this.mode) {
            0 -> {
                // The cast requires value to be a ViewGroup; any other type throws
                // ClassCastException.
                val group = value as ViewGroup;
                activity.switchMode(RemoveBgMode.RectangleMode);
            }

            1 -> {
                val text = value as String;
                activity.selectedValue = text;
            }

            else -> {
                val viewGroup = value as ViewGroup;
                AnalyticsTracker.logAction("erase", "erase_ai_reset");
                val drawCanvas: DrawingImageView? = activity.drawingImageView;
                // Clears the drawn history and notifies the listener
                if (drawCanvas != null) {
                    drawCanvas.undoList.clear();
                    drawCanvas.redoList.clear();
                    // Both lists are emptied before onHistoryChanged(false), so the listener sees
                    // no undo or redo history; with no canvas, nothing is cleared or reported.
                    drawCanvas.invalidate()
                    val drawingListener = drawCanvas.drawingListener;
                    if (drawingListener != null) {
                        drawingListener.onHistoryChanged(false);
                    }
                }
            }
        }
    }
}
