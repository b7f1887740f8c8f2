package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The cover of the camera opened from the crop screen to add pages: the page counter and the
 * add button only.
 */
class CaptureCutAddCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseCaptureCoverView(context, attrs) {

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
