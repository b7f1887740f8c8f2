/*
 * Downloads the mask from the second result URL into a requestId-named temp file, logging time
 * since start and since taskStart.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.logging.Logger2 as Logger
import java.io.File

internal suspend fun RemoveBgProcessor.maskDownloadCoroutine(taskStart: Long, start: Long): File {
    try {
        val maskFile = File(tempDirPath + "/" + requestId + "_mask" + ".jpg")
        if (resultUrls.second.length > 0) {
            downloadToFile(resultUrls.second, maskFile)
            val end = nextTimeMillis()
            val downloadCost = end - start
            val end2 = nextTimeMillis()
            Logger.log("RemoveBgTask postDownloadFromS3 maskDownLoadCost:${downloadCost} TimeCount:${end2 - taskStart} $requestId")
        }
        return maskFile
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Any throw ends here with an empty-path File, which fails the caller's exists check.
    return File("")
}
