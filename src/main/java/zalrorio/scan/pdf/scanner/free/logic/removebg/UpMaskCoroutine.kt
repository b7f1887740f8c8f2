/*
 * Uploads the mask file to the second URL of the pair via uploadToS3, logs its size and timings,
 * and reports success as a Boolean.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.logging.Logger2 as Logger
import java.io.File

internal suspend fun RemoveBgProcessor.upMaskCoroutine(urls: Pair<String, String>, maskFile: File, start: Long, taskStart: Long): Boolean {
    try {
        val maskUpSuccess = uploadToS3(urls.second, maskFile)
        val length = maskFile.length()
        // Integer division rounds down: 1500 bytes logs as 1kb.
        val lengthKb = length / 1024
        val end = nextTimeMillis()
        val upCost = end - start
        val end2 = nextTimeMillis()
        Logger.log("RemoveBgTask postUploadFileToS3 fileSize:${lengthKb}kb maskUpCost:${upCost} TimeCount:${end2 - taskStart} $requestId")
        return maskUpSuccess
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return false
}
