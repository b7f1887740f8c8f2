package app.action

import app.compat.MemoryUtil
import app.dialog2.BaseActivity
import app.logging.Logger2
import java.io.File

/**
 * Checks whether there is enough available memory to compress the given PDF safely.
 * Compares current available memory vs. twice the original file size plus a safety margin.
 */
fun memoryCheckCoroutine(scope: BaseActivity, model: PdfCompressModel): Boolean {
    val availMem = MemoryUtil.getAvailableMemory(scope)
    // The size is read from disk only while still unknown, and a missing file reads as 0.
    if (0L == model.originFileSize) {
        model.originFileSize = File(model.originPath).length()
    }
    Logger2.log("compress free memory $availMem bytes fileSize ${model.originFileSize} bytes")
    // More than twice the file size plus 50 MiB must be free, so a 10 MiB file needs over 70 MiB.
    return availMem > model.originFileSize * 2 + 50 * 1024 * 1024
}
