/*
 * Recomputes camera sizes whenever the observed view's layout changes. It passes the camera
 * helper's preview size to the activity, then sets thumbnailSize from the root layout's size, and
 * finally asks the camera view to lay out again.
 */
package app.capture.cut

import android.util.Size
import android.view.View
import app.geometry.AspectRatio
import zalrorio.scan.pdf.scanner.free.R

class LayoutSizeListener(private val activity: CameraBaseActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        val cameraHelper = activity.cameraHelper
        // The numerator and denominator of previewSize become the width and height; the activity
        // is not notified while previewSize is null.
        val size = cameraHelper.previewSize?.let {
            Size(it.numerator, it.denominator)
        }
        if (size != null) {
            activity.onPreviewSizeChanged(size)
        }
        val view = cameraHelper.cameraView
        // Width is the root width. Height is the root height minus two dimension values, truncated
        // to an int: a 1920 px root minus 200 and 100 px gives 1620.
        cameraHelper.thumbnailSize = AspectRatio(
            activity.rootLayout.width,
            (activity.rootLayout.height -
                    activity.resources.getDimension(R.dimen.control_panel_height) -
                    activity.resources.getDimension(R.dimen.paper_width_half)).toInt()
        )
        // Skipped when cameraView is null.
        view?.requestLayout()
    }
}
