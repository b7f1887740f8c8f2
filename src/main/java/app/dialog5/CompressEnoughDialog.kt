package app.dialog5

import android.content.Context
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Tells the user that the PDF is already compressed about as far as it goes, so compressing it
 * again gave no smaller file. Closed with its single button.
 */
class CompressEnoughDialog private constructor(context: Context) {
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.compress_enough_title)
        .setMessage(R.string.compress_enough_desc)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    fun show() = dialog.show()

    companion object {
        fun newInstance(context: Context) = CompressEnoughDialog(context)
    }
}
