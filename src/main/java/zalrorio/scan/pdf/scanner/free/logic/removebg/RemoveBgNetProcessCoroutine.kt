/*
 * Runs one background-removal request: it scales the source and mask to 1920 px on the long side,
 * saves them as JPEGs, fetches upload URLs, uploads both in parallel, polls for the result,
 * fetches result URLs and the object rectangle, downloads both results in parallel, then decodes,
 * patches and refines them into a merged JPEG. The processor's state field advances from 1 to 7 as
 * steps finish and is set to -1 on failure. A state of 8 is checked for after the downloads and
 * after saving. resultUrls is written before the download coroutines start, since they read it.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.graphics.Bitmap
import android.graphics.Rect
import com.bumptech.glide.signature.ObjectKey as CacheKey
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.logging.Logger2 as Logger
import app.pack.MonotonicClock
import java.io.File
import java.io.IOException
import kotlin.math.max

// Current time in milliseconds, kept strictly increasing across calls.
internal fun nextTimeMillis(): Long {
    var now = System.currentTimeMillis()
    val last = MonotonicClock.lastTimeMillis
    if (now > last) {
        MonotonicClock.lastTimeMillis = now
    } else {
        // When the clock has not moved past the last value, one is added: two calls in the same
        // millisecond 1000 return 1000 then 1001.
        now = last + 1L
        MonotonicClock.lastTimeMillis = now
    }
    return now
}

internal suspend fun RemoveBgProcessor.startRequestNetProcess(coroutineScope: CoroutineScope, input: RemoveBgProcessor.ProcessInput): RemoveBgProcessor.RemoveBgResult? {
    val start = nextTimeMillis()
    try {
        val sourceName = requestId + "_source.jpg"
        val maskName = requestId + "_mask.jpg"
        val urlNames = Pair(sourceName, maskName)
        val sourceFile = File(tempDirPath + "/" + urlNames.first)
        val maskFile = File(tempDirPath + "/" + maskName)

        //resize source bitmap and mask bitmap
        val scale = 1920.0f / max(input.sourceBitmap.width, input.sourceBitmap.height)
        // Both sides scale by the same factor, so the aspect ratio is kept and smaller images are
        // enlarged: 4000x3000 gives scale 0.48 and 1920x1440, while 960x720 gives scale 2 and also
        // 1920x1440.
        val resizeWidth = (input.sourceBitmap.width * scale).toInt()
        val resizeHeight = (input.sourceBitmap.height * scale).toInt()
        val scaleSourceBitmap = Bitmap.createScaledBitmap(input.sourceBitmap, resizeWidth, resizeHeight, true)
        BitmapProcessor.saveJpeg(scaleSourceBitmap, sourceFile.path, 80)

        // A null maskBitmap throws here and goes to the catch, returning null.
        val scaledMaskBitmap = BitmapProcessor.scale(input.maskBitmap!!, resizeWidth, resizeHeight)
        BitmapProcessor.saveJpeg(scaledMaskBitmap, maskFile.path, 80)
        scaledMaskBitmap.recycle()
        input.maskBitmap?.recycle()
        state = 1

        val initCost = nextTimeMillis() - start
        Logger.log("RemoveBgTask initBitFile initCost:$initCost exists ${aiFile.fullPath} ${aiFile.fileName} ${sourceFile.exists()} ${sourceFile.length()} $requestId")

        //get upload url
        val urlsPair = fetchResultUrls(sourceFile, maskFile, requestParams)
        val sourceUrl = urlsPair.first
        val maskUrl = urlsPair.second
        Logger.log("RemoveBgTask getS3UploadUrl Url:source:${sourceUrl} \n mask:${maskUrl} \n TimeCount:${nextTimeMillis() - start}  $requestId")
        state = 2

        //upload file
        val uploadStart = nextTimeMillis()
        // Both uploads run at once in the given scope; awaiting the source first still waits for
        // both before state 3.
        val upSourceDef = coroutineScope.async {
            upSourceCoroutine(urlsPair, sourceFile, uploadStart, start)
        }
        val upMaskDef = coroutineScope.async {
            upMaskCoroutine(urlsPair, maskFile, uploadStart, start)
        }
        val isUpSourceSuccess = upSourceDef.await()
        val isUpMaskSuccess = upMaskDef.await()
        state = 3
        // The temp uploads are deleted before the success check, so they go on either outcome.
        FileUtil.deleteFile(sourceFile)
        FileUtil.deleteFile(maskFile)
        if (!isUpSourceSuccess || !isUpMaskSuccess) {
            Logger.log("RemoveBgTask postUploadFileToS3 Failed isUpSourceSuccess$isUpSourceSuccess isUpMaskSuccess$isUpMaskSuccess  TimeCount:${nextTimeMillis() - start} $requestId")
            throw IOException("upload Failed")
        }
        // Without input.size, the scaled size is passed on, e.g. 1920x1440.
        val originSize = input.size ?: android.util.Size(resizeWidth, resizeHeight)

        // The returned Boolean is only logged; fetchResult runs next either way.
        val isSuccess = pollResult(urlNames, originSize, requestParams)
        state = 4
        Logger.log("RemoveBgTask postMakeStartToS3 isSuccess:$isSuccess TimeCount:${nextTimeMillis() - start}  $requestId")

        //query the result urls and the object rect
        val queryStart = nextTimeMillis()
        val resultPair = fetchResult(urlNames, requestParams)
        resultUrls = Pair(resultPair.first, resultPair.second)
        val rect = Rect()
        // roundOut widens to whole pixels: left and top round down, right and bottom round up, so
        // 10.2,5.7,100.1,50.0 becomes 10,5,101,50.
        resultPair.third.roundOut(rect)
        state = 5
        val queryCost = nextTimeMillis() - queryStart
        Logger.log("RemoveBgTask queryDownloadResult \n Url:${resultUrls.first} \n${resultUrls.second} \n rect:${rect} count:$attemptCount queryCost:$queryCost TimeCount:${nextTimeMillis() - start} $requestId")

        //download the removed image and the mask
        val downloadStart = nextTimeMillis()
        // Both downloads run at once; a failed one returns an empty-path File instead of throwing.
        val removedFileDef = coroutineScope.async {
            removedDownloadCoroutine(start, downloadStart)
        }
        val maskFileDef = coroutineScope.async {
            maskDownloadCoroutine(start, downloadStart)
        }
        val removedFile = removedFileDef.await()
        val downloadedMaskFile = maskFileDef.await()
        // state 8 means the task was canceled
        if (state == 8) {
            FileUtil.deleteFile(removedFile)
            FileUtil.deleteFile(downloadedMaskFile)
            throw IOException("request canceled")
        }
        state = 6
        onResultDownloaded()
        // An empty-path or zero-length file fails here, and both files are removed before the
        // throw.
        if (!removedFile.exists() || removedFile.length() <= 0L) {
            FileUtil.deleteFile(removedFile)
            FileUtil.deleteFile(downloadedMaskFile)
            throw IOException("download result error null")
        }
        aiFile.lastEditTime = nextTimeMillis()
        // nextTimeMillis never repeats, so each decode gets a distinct signature key.
        val removedBitmap = BitmapProcessor.decode(removedFile.absolutePath, appContext, signature = CacheKey(nextTimeMillis()))
        if (!downloadedMaskFile.exists() || downloadedMaskFile.length() <= 0L) {
            FileUtil.deleteFile(removedFile)
            FileUtil.deleteFile(downloadedMaskFile)
            throw IOException("download mask error null")
        }
        aiFile.lastEditTime = nextTimeMillis()
        val downloadedMaskBitmap = BitmapProcessor.decode(downloadedMaskFile.absolutePath, appContext, signature = CacheKey(nextTimeMillis()))
        FileUtil.deleteFile(removedFile)
        FileUtil.deleteFile(downloadedMaskFile)

        // patchAlpha runs on the IO dispatcher; a null result becomes an exception.
        val patchedBitmap = withContext(Dispatchers.IO) {
            patchAlpha(removedBitmap, downloadedMaskBitmap, rect)
        } ?: throw IOException("patchAlpha error null")
        removedBitmap.recycle()
        downloadedMaskBitmap.recycle()
        // refineMask combines the patched bitmap with the original, unscaled source inside rect;
        // its result is what gets saved and returned.
        val resMaskBitmap = refineMask(patchedBitmap, input.sourceBitmap, rect)
            ?: throw IOException("getMergedPatchImages error null")
        patchedBitmap.recycle()

        //save merged bitmap
        val mergedFile = File(tempDirPath + "/" + requestId + "_merged.jpg")
        BitmapProcessor.saveJpeg(resMaskBitmap, mergedFile.path, 80)

        // A cancel seen after saving removes the merged file, so nothing is left for the canceled
        // run.
        if (state == 8) {
            FileUtil.deleteFile(mergedFile)
            throw IOException("request canceled")
        }
        // failCount is reset only on success; the catch adds one per failure.
        failCount = 0
        Logger.log("RemoveBgTask readToBitmap imgBitmap:${resMaskBitmap.width}x${resMaskBitmap.height} rect:${rect} TimeCount:${nextTimeMillis() - start}  $requestId")
        state = 7
        return RemoveBgProcessor.RemoveBgResult(resMaskBitmap, mergedFile.absolutePath, input.name.orEmpty())
    } catch (e: Throwable) {
        e.printStackTrace()
        failCount += 1
        // A message counts as a timeout when it contains "queryTimeout". Only non-timeout
        // errors wait 1 s before returning.
        if (e.message.toString().contains("queryTimeout")) {
            queryTimeoutCount += 1
            state = -1
        } else {
            delay(1000L)
            state = -1
        }
        val message = e.message
        Logger.log("RemoveBgTask startRequestNetProcess error:${message} TimeCount:${nextTimeMillis() - start}  $requestId")
    }
    // Reached only through the catch, so null always means the run failed.
    return null
}
