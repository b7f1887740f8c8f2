package rename

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import model.PDFFileModel
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks for a new name for a PDF file, starting from its present name. A name typed without the
 * file's extension keeps it; an empty or unchanged name changes nothing.
 */
class RenameDialog private constructor(
    activity: Activity,
    model: PDFFileModel,
    onRenamed: (String) -> Unit,
) : AlertDialog(activity) {
    private val input = EditText(activity)

    init {
        setTitle(activity.getString(R.string.pdf_reader_rename))
        input.setSingleLine()
        input.setText(model.fileName)
        setView(input)
        setButton(BUTTON_POSITIVE, activity.getString(R.string.ok)) { _, _ ->
            val extension = model.fileName.substringAfterLast('.', "")
            var name = input.text.toString().trim()
            if (extension.isNotEmpty() && !name.endsWith(".$extension", ignoreCase = true)) {
                name = "$name.$extension"
            }
            if (name.substringBeforeLast('.').isNotBlank() && name != model.fileName) {
                onRenamed(name)
            }
        }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pdf_cancel)) { _, _ -> }
    }

    companion object {
        fun create(activity: Activity, model: PDFFileModel, onRenamed: (String) -> Unit): RenameDialog =
            RenameDialog(activity, model, onRenamed)
    }
}
