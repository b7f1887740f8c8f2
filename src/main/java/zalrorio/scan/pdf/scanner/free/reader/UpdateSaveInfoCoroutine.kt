/*
 * Runs after a save: it clears the saving and unsaved-edit flags and shows the file name and date
 * again. It can show a success toast, then runs the follow-up action.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R
import util.AppUtils

fun PDFReaderActivity.updateSaveInfo(showSuccessToast: Boolean, afterUpdate: () -> Unit){

        isSaving = false
        hasUnsavedEdits = false
        pdfFile?.let { file ->
            docFileNameView.text = file.path?.let { AppUtils.getFileName(it) }
            // Formats lastModified as a year/month/day date in the device locale.
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            docDateView.value.text = simpleDateFormat.format(file.lastModified)
        }
            if (showSuccessToast) {
                AppUtils.showToast(
                    this,
                    getString(R.string.save_successfully),
                    0,
                    2
                )
            }
            // This runs even when pdfFile is null, after any toast has been requested.
            afterUpdate()
}
