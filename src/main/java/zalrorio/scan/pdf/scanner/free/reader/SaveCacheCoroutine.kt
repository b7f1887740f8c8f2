package zalrorio.scan.pdf.scanner.free.reader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.bridge2.ErrorLogger

import lib.zj.pdfeditor.DrawCache
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageView

/**
 * Saves the cache, then refreshes edited pages on the main thread. onResult receives
 * activity.hasUnsavedEdits after a successful save and after a logged failure.
 */
suspend fun saveCacheCoroutine(
    activity: PDFReaderActivity, onResult: (dirty: Boolean) -> Unit
) {
    // If the save reports false this is cleared, so activity.hasUnsavedEdits is not set. This
    // function never sets it back to false.
    var dirty = activity.hasUnsavedDrawing()
    try {
        val core = activity.core
        if (core != null) {
            if (DrawCache.saveCache(activity, core)) {
                withContext(Dispatchers.Main) {
                    val entries = activity.readerView?.childViews?.entries
                    if (entries != null) {
                        for (entry in entries) {
                            val position = entry.key
                            if (position.isEdited) {
                                val page = entry.value
                                if (page is PageView) {
                                    val pageView = page

                                    // Cancelling the draw and dropping the drawn page makes the
                                    // redraw read the saved content instead of a stale bitmap.
                                    pageView.clearPage()

                                    pageView.render(false, false)
                                    pageView.refreshView()
                                }
                            }
                        }
                    }
                }
            } else {
                dirty = false
            }
        }
        if (dirty) {
            activity.hasUnsavedEdits = true
        }
    } catch (e: Throwable) {
        // Mode is still reset before a logging failure propagates.
        try {
            ErrorLogger.log("onSaveCache", e)
        } catch (t: Throwable) {
            resetEditMode(activity, onResult)
            throw t
        }
    }
    resetEditMode(activity, onResult = onResult)
}

private suspend fun resetEditMode(
    activity: PDFReaderActivity, onResult: (dirty: Boolean) -> Unit
) {
    // Runs on Main because it changes reader mode and calls onResult.
    withContext(Dispatchers.Main) {
        activity.mode = 3

        activity.readerView?.setMode(PDFReaderView.Mode.Viewing)
        activity.readerView?.setCanSelectDelete(true)
            ?: Unit
        onResult(activity.hasUnsavedEdits)
        Unit
    }
}
