package pages

import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

/**
 * A step run on the Word screen's UI thread, picked by [kind]: 1, once the preview is ready,
 * shows the loaded document (its name and pages).
 */
class ActivityAction(private val activity: WPSPreviewDrateTroActivity, private val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            1 -> activity.refreshViews()
        }
    }
}
