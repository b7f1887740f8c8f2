/*
 * Runs one OCR-related debug preview per action code. Code 0 finds an AI document, stores an empty
 * OCR result and the crop points on its first file, then opens `OCRActivity` for that document and
 * file. Codes 1 and `else` open dialogs, running `DebugChecks.check` only once the fragment's
 * activity is known. Codes 2 to 4 show messages. A second constructor takes the fragment first and
 * forwards to the primary one.
 */
package app.debug.click

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.filedata.FileDataRepo
import app.imagecrop.CropData
import app.imagecrop.OcrResult.OcrResultJson as OcrResultStore
import app.ocr.OcrOutput as OcrResult
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyActionCallbackA as OcrListSummaryCallback
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyCancelCallbackB as OcrPromptCancelCallback
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showActivityMessage
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import ui.dialog2.BottomSheetPromptDialog
import app.sheet.ListSummaryDialog

class DebugOcrClickListener(
    val activity: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener
{
    // Both argument orders build the same listener, because this constructor just forwards to the
    // primary one.
    constructor(debugMenu: DebugFragment, activity: FragmentActivity, action: Int) : this(activity, debugMenu, action)

    override fun onClick(view: View?) {
        val debugChecks = DebugChecks
        val host = activity
        val menu = debugMenu
        when (action) {
            0 -> {
                val aiDocuments = FileDataRepo.getInstance(host).aiDocuments
                // Either condition matches. For example, [A with 3 files, B with 1] picks B, and
                // [Test_Single with 3 files] picks Test_Single.
                val aiDocument = aiDocuments.firstOrNull { it.displayName == "Test_Single" || it.fileList.size == 1 }
                aiDocument?.let {
                    menu.activity?.let {
                        // `first()` needs a non-empty `fileList`; the size test ensures one only
                        // for the one-file match, not for the name match.
                        val aiFile = aiDocument.fileList.first()
                        val ocrResult = OcrResult(
                            arrayListOf(),
                            ""
                        )
                        val pointList = CropData.getCropPointList(aiFile)
                        // The crop point list is passed on as its `toString()` text.
                        val ptJson: String = pointList.toString()
                        // `with(OcrResultStore)` brings the `applyOcrResult` extension into scope;
                        // it runs on the file before the intent is built and started.
                        with(OcrResultStore) { aiFile.applyOcrResult(ocrResult, false, ptJson) }
                        val intent = Intent(it, OCRActivity::class.java)
                        intent.putExtra("a", 5)
                        intent.putExtra("c", aiDocument.documentId)
                        intent.putExtra("d", aiFile.id)
                        // The result goes to the fragment's activity's `onActivityResult` with
                        // request code 0, not to this listener.
                        it.startActivityForResult(intent, 0)
                    }
                }
            }

            1 -> {
                menu.activity?.let {
                    // The check sits inside `let`, so it is skipped when the fragment has no
                    // activity.
                    debugChecks.check(host)
                    ListSummaryDialog.Factory.create(
                        context = it,
                        requestAction = 3,
                        isDownloadDocument = false,
                        actionCallback = OcrListSummaryCallback()
                    ).show()
                }
            }

            2 -> {
                // The inner `getString` result is the format argument of the outer string.
                showActivityMessage(activity = host, message = menu.getString(R.string.list_failed_with_disclaimer, menu.getString(R.string.txt_ai_mark_mark)))
            }

            3 -> {
                showMessage(host, menu.getString(R.string.is_same_with_ocr_disclaimer))
            }

            4 -> {
                showMessage(host, menu.getString(R.string.ocr_text_is_empty))
            }

            else -> {
                menu.activity?.let {
                    debugChecks.check(host)
                    // The factory returns the dialog, and this branch calls `show()` on it.
                    BottomSheetPromptDialog.BottomSheetPromptFactory.show(
                        it,
                        8080,
                        false,
                        false,
                        OcrPromptCancelCallback()
                    ).show()
                }
            }
        }
    }
}
