package app.capture.cut

import android.content.Context
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView

/**
 * The camera's settings popup: its switch shows or hides the spirit level on the capture cover
 * that [coverHolder] holds.
 */
class CaptureSettingsPopup(@JvmField val context: Context, @JvmField val coverHolder: CoverHolder) {

    /** The capture cover the settings apply to. */
    class CoverHolder(@JvmField val coverView: BaseCaptureCoverView)
}
