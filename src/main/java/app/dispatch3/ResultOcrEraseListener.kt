/*
 * Handles the result screen's OCR and erase buttons. Both open ViewFileActivity for the current
 * document with request code 602, differing only in the value under the "oft" key (11 for OCR, 12
 * for erase), and then leave the result screen with onBackPressed. Both act only when the document
 * exists and its file list has a first entry; otherwise only the final logging runs. The OCR
 * branch also records the tool click in settings and labels the event cloud or local.
 */
package app.dispatch3

import android.content.Intent
import android.view.View
import app.ocr2.FeedbackUi
import app.filedata.AppSettings
import app.media.DispatchHandler
import app.scan.ScanHelpers
import app.util.CollectionUtils2
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity

class ResultOcrEraseListener(
    val activity: ResultActivity,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                //图片转文字
                val provider = AppSettings.provider
                // Recorded before any document check, so the OCR click is stored even when nothing
                // opens.
                provider.get(activity).markOcrToolClicked()
                val doc = activity.document
                if (doc != null) {
                    val fileList = doc.fileList
                    if (fileList != null) {
                        val file = CollectionUtils2.firstOrNull(fileList)
                        if (file != null) {
                            val ocrResult = file.ocrResult
                            // The flag is true when the first file already has OCR text.
                            val flag = (ocrResult != null && ocrResult.detectText != null)
                            // With existing text, the label is "cloud" when that result came from
                            // network OCR; with none, it is "cloud" when
                            // FeedbackUi.canShowFeedback is true. Example: detectText present and
                            // isNetOCR false gives "local".
                            val cap = if (
                                if (flag)
                                    (ocrResult != null && ocrResult.isNetOCR)
                                else {
                                    FeedbackUi.canShowFeedback(activity)
                                }
                            ) {
                                "cloud"
                            } else {
                                "local"
                            }
                            DispatchHandler.logConcat3("ocr_click_from_", cap, "_result", "log", "ocrresult")
                            if (activity.document != null) {
                                val intent = Intent(activity, ViewFileActivity::class.java)
                                intent.putExtra("b", activity.document!!.documentId)
                                intent.putExtra("w", 0)
                                intent.putExtra("oft", 11)
                                // 602 is the requestCode that ResultActivity receives back in
                                // onActivityResult.
                                activity.startActivityForResult(intent, 602)

                            }
                            // Runs whenever a first file exists, even if the second document read
                            // found null and no viewer was started.
                            activity.onBackPressed()
                        }
                    }
                }
                // Unlike the erase branch, this log does not depend on the entry type. It depends
                // on llOcr being a child of glContainer, since indexOfChild returns -1 when it is
                // not.
                if (activity.glContainer.indexOfChild(activity.llOcr) != -1) {
                    DispatchHandler.logConcat("result_ocr_click",  activity.logSuffix(), "log", "result")
                }
            }

            else -> {
                //擦除
                val doc = activity.document
                if (doc != null) {
                    val fileList = doc.fileList
                    if (fileList != null) {
                        if (CollectionUtils2.firstOrNull(fileList) != null) {
                            if (activity.document != null) {
                                val intent = Intent(activity, ViewFileActivity::class.java)
                                intent.putExtra("b", activity.document!!.documentId)
                                intent.putExtra("w", 0)
                                intent.putExtra("oft", 12)
                                activity.startActivityForResult(intent, 602)

                            }
                            activity.onBackPressed()
                        }
                    }
                }
                // Logged whether or not the viewer opened, but only for create-new or add-new
                // entries.
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_erase_click", activity.logSuffix(), "log", "result")
                }
            }
        }
    }
}
