package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The cover of the camera screen when pages are taken into a document: the page counter with the
 * last page taken; a tap on it opens the pages taken.
 */
class CaptureDocCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseCaptureCoverView(context, attrs) {

    companion object {
        /** Redraws the counter after a page was added or removed. */
        fun updateCover(view: CaptureDocCoverView) = view.showBatchPreview()

        /** The counter's tap: the listener opens the pages taken. */
        fun handleClick(view: CaptureDocCoverView, clicked: View) {
            view.listener?.onCoverClick()
        }

        fun onCaptureClick(view: CaptureDocCoverView, clicked: View) = handleClick(view, clicked)
    }
}
