package app.fragment

import android.view.View

/**
 * Clicks of the share preview sheet; [kind] selects the button. Kind 1 is the upgrade button: it
 * opens the subscription screen for sharing without the watermark, unless already purchased.
 */
class ShareClickHandler(private val dialog: SharePdfPreviewBottomDialog, private val kind: Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            1 -> dialog.openWatermarkEditor(true)
            else -> throw IllegalArgumentException("ShareClickHandler: no action for kind $kind")
        }
    }
}
