package zalrorio.scan.pdf.scanner.free.logic.ca

import android.widget.PopupWindow

/** The auto option popup closed: the option's arrow on [coverView] points down again. */
class CaptureCoverListener(private val coverView: CaptureCutAddCoverView) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        coverView.topOptionAutoArrow.isSelected = false
    }
}
