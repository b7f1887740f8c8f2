package app.fragment

/**
 * Hears the share preview's pages: a tap on the watermark over a page goes the way the sheet's
 * watermark tip goes, through the subscription screen unless already purchased.
 */
class CropCounter(private val dialog: SharePdfPreviewBottomDialog) : AiDocumentAdapter.Listener {

    /** The preview has no add button, so there is nothing to add. */
    override fun onAddClicked() {}

    override fun onDoneClicked() {
        dialog.openWatermarkEditor(false)
    }
}
