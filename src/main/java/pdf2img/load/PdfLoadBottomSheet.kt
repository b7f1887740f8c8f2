/*
 * Bottom sheet dialog offering a file-picking row and a camera row, each wired to a click handler
 * built from this sheet and a numeric code.
 */
package pdf2img.load

import android.os.Bundle
import android.view.View
import app.ui.dispatch.ClickDispatcher
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.view.ItemClickListener

class PdfLoadBottomSheet(context: PDF2ImgLoadActivity, val listener: PDF2ImgLoadActivity.LoadSheetListener?) : BaseAppBottomSheetDialog(context, R.style.BottomSheetDialogTheme) {

    override fun getLayoutId(): Int {
        return R.layout.av_bottom_view_load_pdf_file
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setDimAmount(0.5f)
    }

    override fun onContentReady() {
    }

    override fun bindClickListeners() {
        // Replaces the 0.5 dim set in onCreate; whichever of the two calls runs last decides how
        // dark the backdrop is.
        window?.setDimAmount(0.8f)
        // findViewById returns null when the layout lacks the id, and the ?. call then skips
        // wiring that row instead of throwing.
        findViewById<View>(R.id.textview_select_file_pdf)?.setOnClickListener(
            ItemClickListener(
                this@PdfLoadBottomSheet, 6
            )
        )
        findViewById<View>(R.id.cameraLayout)?.setOnClickListener(
            ClickDispatcher(
                this@PdfLoadBottomSheet, 29
            )
        )
    }
}
