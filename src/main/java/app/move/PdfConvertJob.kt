/*
 * Converts a media file picked in search into a scanned document and then opens that document. run
 * first calls ConvertCache.prepare with a Callback built from source and activity. If prepare
 * allows it, run starts a GlobalScope coroutine that takes a task id from MonotonicClock and
 * passes the file and a listener to PdfTaskRegistry.runNewTask. The listener reacts only in
 * onImageChanged, either opening the document or showing an OCR failure toast.
 */
package app.move

import app.ui.callback.Callback
import app.dialog2.BaseActivity
import app.listener.AdjustListener
import files.media.MediaFileModel
import app.pack.MonotonicClock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logic.cache.ConvertCache
import ai.folder.AiDocument
import pdf.image.PdfTaskRegistry
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast

class PdfConvertJob(
    private val source: BaseActivity,
    private val item: MediaFileModel,
    private val activity: SearchActivity
) {
    suspend fun run() {
        // Conversion starts only when prepare returns true.
        if (ConvertCache.prepare(source, item, Callback(3, source, activity))) {
            // A GlobalScope coroutine is not bound to the activity or to run's caller, so run
            // returns right after launching and the task continues on its own.
            GlobalScope.launch {
                // Task ids must be unique and strictly increasing
                // A clock reading at or below the last id is bumped past it. For example, with
                // lastTime 1000 and a reading of 1000 or 990, taskId becomes 1001.
                val taskId = MonotonicClock.now()
                PdfTaskRegistry.runNewTask(
                    source, taskId, item,
                    object : AdjustListener {
                        // Progress, reset and type callbacks are left empty, so nothing is shown
                        // while the task runs.
                        override fun onProgressChanged(taskId: Int, total: Int) {}

                        override fun onReset() {}

                        // This is the only callback that acts, and it is where the conversion
                        // result arrives.
                        override fun onImageChanged(doc: AiDocument?, isMove: Boolean) {
                            if (doc != null) {
                                ViewDocActivity.start(
                                    activity,
                                    doc.documentId,
                                    false,
                                    6,
                                    true
                                )
                            }
                            // This check and the one above are exclusive, so each call either
                            // opens the document or shows the toast, never both.
                            if (doc == null) {
                                showToast(activity, activity.getString(R.string.ocr_failed))
                            }
                        }

                        override fun onTypeSelected(type: Int) {}
                    }
                )
            }
        }
    }
}
