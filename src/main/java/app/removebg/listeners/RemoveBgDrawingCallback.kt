/*
 * Runs one of three actions on RemoveBgActivity depending on mode. Mode 0 and any unmatched mode
 * store the passed string as selectedValue. Mode 1 switches to lasso drawing and updates the
 * panels around it.
 */
package app.removebg.listeners

import android.view.ViewGroup
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity

class RemoveBgDrawingCallback(
    val activity: RemoveBgActivity,
    val mode: Int,
) : Function1<Any?, Unit> {
    override operator fun invoke(value: Any?) {
        when (this.mode) {
            0 -> {
                // A null value throws here because it is cast to a non-null String, whereas the
                // fallback branch casts to String? and accepts null.
                val text = value as String;
                activity.selectedValue = text;
            }

            1 -> {
                val group = value as ViewGroup;
                // This local shadows the mode field. Activity and canvas both receive LassoMode,
                // and null views are skipped so the remaining steps still run.
                val mode = DrawingImageView.DrawMode.LassoMode;
                activity.drawMode = mode;
                BaseEraseActivity.setChildrenSelected(activity.llAdjustPanel, false);
                BaseEraseActivity.setChildrenSelected(activity.llAiErase, true);
                val llRemoveSeekBar = activity.llRemoveSeekBar;
                if (llRemoveSeekBar != null) {
                    llRemoveSeekBar.setVisibility(8);
                }
                val tvEraseTitle = activity.tvEraseTitle;
                if (tvEraseTitle != null) {
                    tvEraseTitle.setVisibility(0);
                }
                val drawCanvas = activity.drawingImageView;
                if (drawCanvas != null) {
                    drawCanvas.setDrawMode(mode, true);
                }
                activity.showRemoveGuide(false);
            }

            else -> {
                activity.selectedValue = value as String?;
            }
        }
    }
}
