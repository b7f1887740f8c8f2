package app.fragment

/**
 * Answer of the watermark tip over the share sheet: removing the watermark goes the way the
 * sheet's own watermark row goes, through the subscription screen unless already purchased.
 */
class WatermarkDialogListener(private val dialog: SharePdfPreviewBottomDialog) : AdRequestContext.ParseListener {

    override fun onProStateChecked() {
        dialog.openWatermarkEditor(false)
    }
}
