package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.util.AttributeSet
import android.view.View
import zalrorio.scan.pdf.scanner.free.R

/**
 * The cover of the camera opened from the crop screen to add pages: the page counter and the
 * add button only.
 */
class CaptureCutAddCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseCaptureCoverView(context, attrs) {

    /** The top bar's auto option, its arrow and "new" dot, and the empty cover over the preview (ids of the cover's layout). */
    val topOptionAuto: View get() = findViewById(R.id.top_option_auto)
    val topOptionAutoArrow: View get() = findViewById(R.id.top_option_auto_arrow)
    val topOptionAutoDot: View get() = findViewById(R.id.top_option_auto_dot)
    val viewCameraPreviewEmptyCover: View get() = findViewById(R.id.view_camera_preview_empty_cover)

    /** Shows the counter again after pages were added or removed. */
    fun refreshPanel() {
        resetPanel()
        showBatchPreview()
    }

    companion object {
        fun hideCover(view: CaptureCutAddCoverView) = view.hideCover()

        /** The add cover's tap: the pages taken are handed back to the crop screen. */
        fun onAddCoverClick(view: CaptureCutAddCoverView, clicked: View) {
            view.listener?.onCoverClick()
        }
    }
}
