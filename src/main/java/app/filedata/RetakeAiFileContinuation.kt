/*
 * Replaces a page's image with another page's. It clears the page's crop and OCR data, gives it a
 * new strictly increasing edit time and deletes its picture files on the IO dispatcher. It then
 * takes the other page's crop, filter and processing data, and copies the other page's raw image
 * into this page's directory when that image exists.
 */
package app.filedata

import android.content.Context
import app.fileutil.FileUtil
import app.pack.MonotonicClock
import app.ai.file.DeleteAllPicFileCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFile

suspend fun FileDataRepo.retakeAiFile(rawFile: AiFile, context: Context, targetFile: AiFile) {
    rawFile.cropData = null
    rawFile.ocrResult = null
    // For example, clock 500 with last 500 gives 501.
    rawFile.lastEditTime = System.currentTimeMillis().let { current ->
        if (current > MonotonicClock.lastTimestamp) {
            MonotonicClock.lastTimestamp = current
            current
        } else {
            MonotonicClock.lastTimestamp++
            MonotonicClock.lastTimestamp
        }
    }
    
    val deleteCoroutine = DeleteAllPicFileCoroutine(rawFile, context)
    withContext(Dispatchers.IO, deleteCoroutine)
    
    rawFile.cropData = targetFile.cropData
    rawFile.filterData = targetFile.filterData
    rawFile.processingPicPath = targetFile.processingPicPath
    rawFile.processingRotateDegree = targetFile.processingRotateDegree
    
    if (targetFile.hasRawFile(context)) {
        val dir = java.io.File(rawFile.getDirectory(context))
        // The directory is created first so the raw copy has a place to land.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        
        val sourcePath = targetFile.getRawPath(context)
        val path = rawFile.getRawPath(context)
        FileUtil.copyPath(sourcePath, path)
    }
}
