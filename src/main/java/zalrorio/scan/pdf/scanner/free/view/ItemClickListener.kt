package zalrorio.scan.pdf.scanner.free.view

import android.view.View
import app.pagesetup.dialog.OptionsBottomSheetDialog
import pdf2img.load.PdfLoadBottomSheet
import sortlist.DocListAdapter

/**
 * Shared click handler; kind picks the branch and target is cast to match it: 1 is the merge
 * list's footer (asks for more documents), 5 closes the page options sheet, 6 is "select a PDF
 * file" in the load sheet.
 */
class ItemClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            1 -> (target as DocListAdapter).listener?.onAddClick()
            5 -> (target as OptionsBottomSheetDialog).dismiss()
            6 -> {
                val sheet = target as PdfLoadBottomSheet
                sheet.dismiss()
                sheet.listener?.onSelectFile()
            }
        }
    }
}
