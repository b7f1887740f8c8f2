/*
 * Uploads all items in parallel on the IO dispatcher. Each is zipped with the merged log and sent
 * to the URL at its index. Results keep item order, and a failed item yields false without
 * stopping the others.
 */
package app.ui.dispatch

import app.bridge2.ErrorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import java.io.File

suspend fun CoroutineScope.uploadOnceResults(
    items: List<FeedbackLogUpload.UploadItem>,
    mergedLog: File,
    timestamp: String,
    urls: List<String>
): List<Boolean> {
    return items.mapIndexed { i, item ->
        async(Dispatchers.IO) {
            try {
                val zip = FeedbackLogUpload.buildZipForItem(mergedLog, timestamp, i, item)
                // If urls is shorter than items, the lookup throws inside the try and that item
                // counts as false.
                FeedbackLogUpload.uploadZipFile(urls[i], zip)
            } catch (t: Throwable) {
                ErrorLogger.logError("fb_log_up_one", t)
                false
            }
        }
    }.awaitAll()
}
