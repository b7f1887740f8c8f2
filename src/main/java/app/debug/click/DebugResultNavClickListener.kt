/*
 * Opens the result screen or shows a document message per action code. Code 0 takes the first AI
 * document with more than one file and starts `ResultActivity` for it as `TYPE_CREATE_NEW`. It
 * does nothing if no such document exists or the fragment has no activity. Code 1 and all other
 * codes show fixed messages on the constructor's activity.
 */
package app.debug.click

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.enums.DocumentType
import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showMessage

class DebugResultNavClickListener(
    val context: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val host = context
        val menu = debugMenu
        when (action) {
            0 -> {
                val aiDocument =
                    FileDataRepo.getInstance(host).aiDocuments.firstOrNull { it.fileList.size > 1 }
                aiDocument?.let {
                    // The repository is read with the constructor's activity, but the screen is
                    // started from the fragment's activity.
                    menu.activity?.let {
                        ResultActivity.start(
                            activity = it,
                            documentId = aiDocument.documentId,
                            documentType = DocumentType.TYPE_CREATE_NEW
                        )
                    }
                }
            }

            1 -> {
                showMessage(context = host, message = menu.getString(R.string.have_no_document))
            }

            else -> {
                // Any code other than 0 or 1 reaches this branch.
                showMessage(
                    context = host,
                    message = menu.getString(R.string.Your_documents_has_error_need_download)
                )
            }
        }
    }
}
