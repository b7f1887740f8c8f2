/*
 * Clears the AI file cache of each still-listed page that lacks a raw file, and logs any failure
 * instead of throwing it.
 */
package app.crop

import app.ai.file.deleteAiFileCache
import app.bridge2.ErrorLogger

/** Processes every page that has no raw picture yet. */
internal class CreateRawPicCoroutine(
    private val activity: BaseCropActivity
) {
    suspend fun run() {
        try {
            // Works on a copy and rechecks membership, so pages removed from the live list in the
            // meantime are skipped.
            val pages = ArrayList(activity.pages)
            for (i in pages.indices) {
                val page = pages[i]
                if (activity.pages.contains(page) && !page.hasRawFile(activity)) {
                    page.deleteAiFileCache(activity)
                }
            }
        } catch (t: Throwable) {
            ErrorLogger.log("wetrtuyu", t)
        }
    }
}
