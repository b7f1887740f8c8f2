package app.dialog5

import android.view.View
import app.ocr.LanguagePickerDialog
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity

/**
 * A click on [target], by [kind]: 5 the PDF sort screen's add button opens the file picker with
 * the files already listed (the choice comes back as request 3478); 8 the language picker's close
 * button; 28 and 29 the close button of the two filter plan pages, which leaves them like back.
 */
class ClickActionListener(private val target: Any, private val kind: Int) : (View) -> Any? {

    override fun invoke(view: View): Any? {
        when (kind) {
            5 -> {
                val activity = target as ToolsMergePDFSortActivity
                ToolsMergeFilesActivity.start(
                    activity, ToolsMergeFilesActivity.MergeSource.PDF, null, activity.fileList
                )
            }
            8 -> (target as LanguagePickerDialog).dismiss()
            28 -> (target as Page1PlanFilterDiscountSubscribeActivity).onBackPressed()
            else -> (target as Page1PlanFilterOlderSubscribeActivity).onBackPressed()
        }
        return Unit
    }
}
