/*
 * Runs one remote removal pass on the IO dispatcher: the source bitmap is saved as a cached JPEG,
 * uploaded to a requested URL, processed remotely by file name, and the result is polled,
 * downloaded, decoded and resized into a RemoveResult. The remover's rounds field tracks which
 * step has been reached. errorCount, retryCount and state record failures. Each step logs the time
 * elapsed since the start.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.pack.MonotonicClock
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.logging.Logger2
import java.io.File
import java.io.IOException

// Returns the current time, kept strictly increasing across calls.
private fun nextMonotonicTime(): Long {
    var time = System.currentTimeMillis()
    val last = MonotonicClock.lastTime
    // If the clock has not passed the last value, one past it is used: last 1000 and now 1000
    // gives 1001.
    if (time > last) {
        MonotonicClock.lastTime = time
    } else {
        time = last + 1L
        MonotonicClock.lastTime = time
    }
    return time
}

// Uploads the bitmap, starts the remote removal, polls for the result and downloads it.
suspend fun WatermarkRemover.startRequestNetProcess(
    requestImage: WatermarkRemover.RemoveInput
): WatermarkRemover.RemoveResult? = withContext(Dispatchers.IO) {
    // Declared outside try so the catch block can still log elapsed time; it stays 0 if the
    // failure comes before the first reading.
    var startTime = 0L
    try {
        Logger2.log("RemoveWatermarkTask TaskStart $requestId ---------------------------------------------------------------------")
        startTime = nextMonotonicTime()
        val tempFile = File("$cachePath/$requestId.jpg")

        BitmapProcessor.writeBitmap(requestImage.sourceBitmap, tempFile.path, 75)
        rounds = 1
        val initTime = nextMonotonicTime() - startTime
        var eatTime = nextMonotonicTime() - startTime
        val fileName = aiFile.fileName
        val filePath = aiFile.getFullPath()
        Logger2.log(
            "RemoveWatermarkTask TimeCount:${eatTime} initBitFile initCost:${initTime} exists ${fileName} ${filePath} ${tempFile.exists()} ${tempFile.length()} ${requestId} \n https://scanner-api.example/api/v7/removewatermark/"
        )
        val sourceUrl = requestUploadUrl(tempFile, params)
        eatTime = nextMonotonicTime() - startTime
        Logger2.log("RemoveWatermarkTask TimeCount:${eatTime} getS3UploadUrl Url:source:${sourceUrl} ${requestId}")
        rounds = 2
        val uploadStart = nextMonotonicTime()
        uploadToS3(sourceUrl, tempFile)
        eatTime = nextMonotonicTime() - startTime
        Logger2.log("RemoveWatermarkTask TimeCount:${eatTime} postUploadFileToS3 fileSize:${tempFile.length() / 1024}kb sourceUpCost:${nextMonotonicTime() - uploadStart} ${requestId}")

        rounds = 3
        // After the upload only tempFile.name is used, and that does not need the file to exist.
        FileUtil.deleteRecursively(tempFile)
        val isSuccess = startProcess(tempFile.name, params)
        rounds = 4
        eatTime = nextMonotonicTime() - startTime
        Logger2.log("RemoveWatermarkTask TimeCount:${eatTime} postMakeStartToS3 isSuccess:${isSuccess}   ${requestId}")

        val queryStart = nextMonotonicTime()
        // first is the result URL, or empty if there is none; second is compared with 1 to set the
        // flag passed on to pendingRequest or RemoveResult.
        val downloadUrl = pollFetchResult(tempFile.name, params)
        rounds = 5
        eatTime = nextMonotonicTime() - startTime
        Logger2.log("RemoveWatermarkTask TimeCount:${eatTime} queryDownloadResult Url:${downloadUrl} count:${retryCount} queryCost:${nextMonotonicTime() - queryStart}  ${requestId}")

        // With a result and useMask set, the outcome goes only to pendingRequest, nothing is
        // downloaded, and the caller gets null.
        if (downloadUrl.first.length > 0 && requestImage.useMask) {
            pendingRequest?.invoke(downloadUrl.second == 1)
            return@withContext null
        }

        val downloadStart = nextMonotonicTime()
        val handFile = File("$cachePath/${requestId}_handwriting.jpg")
        if (downloadUrl.first.length > 0) {
            downloadFromS3(downloadUrl.first, handFile)
            eatTime = nextMonotonicTime() - startTime
            Logger2.log("RemoveWatermarkTask TimeCount:${eatTime} postDownloadFromS3 downLoadCost:${nextMonotonicTime() - downloadStart} ${requestId}")
        }
        // A rounds value of 8 makes the task stop with a canceled error.
        if (rounds == 8) {
            throw IOException("request canceled")
        }
        rounds = 6
        retryCount = 0
        // An empty URL skips the download, so this takes the error branch unless a file from an
        // earlier run with the same requestId remains.
        var deCodeBit: Bitmap = if (handFile.exists() && handFile.length() > 0) {
            aiFile.lastEditTime = nextMonotonicTime()
            val decode = BitmapFactory.decodeFile(handFile.absolutePath)
                ?: throw IOException("decode file error")
            // The result is resized to the source's width and height, whatever size the service
            // returned.
            Bitmap.createScaledBitmap(
                decode,
                requestImage.sourceBitmap.width,
                requestImage.sourceBitmap.height,
                true
            )
        } else {
            throw IOException("download result error null")
        }
        // Replaces the downloaded file with the resized image, so the returned path and bitmap
        // match.
        BitmapProcessor.writeBitmap(deCodeBit, handFile.absolutePath, 85)
        // The saved file is deleted here so a canceled run leaves no result behind.
        if (rounds == 8) {
            FileUtil.deleteRecursively(handFile)
            throw IOException("request canceled")
        }
        errorCount =0
        eatTime = nextMonotonicTime() - startTime
        Logger2.log("RemoveWatermarkTask TimeCount:${eatTime} readToBitmap imgBitmap:${deCodeBit.width}x${deCodeBit.height} ${requestId}")
        Logger2.log("RemoveWatermarkTask TaskEnd $requestId ---------------------------------------------------------------------")
        rounds = 7
        return@withContext WatermarkRemover.RemoveResult(deCodeBit,handFile.absolutePath, downloadUrl.second ==1)
    } catch (e: Throwable) {
        e.printStackTrace()
        errorCount++
        if (e.message.toString().contains("queryTimeout")){
            state++
        }else{
            delay(1000)
        }
        rounds = -1
        Logger2.log("RemoveWatermarkTask TimeCount:${nextMonotonicTime() - startTime} startRequestNetProcess error:${e.message} ${requestId}")
        Logger2.log("RemoveWatermarkTask TaskEnd $requestId ---------------------------------------------------------------------")
        return@withContext null
    }
}
