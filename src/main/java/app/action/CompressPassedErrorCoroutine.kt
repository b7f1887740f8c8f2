/*
 * Looks up the compression-failure text in the activity's resources and passes it to toastOnUi.
 */
package app.action

import app.dialog2.BaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.toastOnUi

/**
 * Shows the compression error toast.
 */
fun compressPassedErrorCoroutine(scope: BaseActivity) {
    val message = scope.getString(R.string.file_compress_fail)
    toastOnUi(scope, message)
}
