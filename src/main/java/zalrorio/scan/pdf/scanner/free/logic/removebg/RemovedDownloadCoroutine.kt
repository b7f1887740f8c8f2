/*
 * Downloads the background-removed image from the first result URL into a requestId-named temp
 * file, logging time since start and since taskStart.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.logging.Logger2 as Logger
import java.io.File

internal suspend fun RemoveBgProcessor.removedDownloadCoroutine(taskStart: Long, start: Long): File {
    try {
        val removedFile = File(tempDirPath + "/" + requestId + "_removed" + ".jpg")
        // An empty URL skips the download, and the path is returned as is.
        if (resultUrls.first.length > 0) {
            downloadToFile(resultUrls.first, removedFile)
            val end = nextTimeMillis()
            val downloadCost = end - start
            val end2 = nextTimeMillis()
            Logger.log("RemoveBgTask postDownloadFromS3 downLoadCost:${downloadCost} TimeCount:${end2 - taskStart} $requestId")
        }
        return removedFile
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return File("")
}
