/*
 * Runs the server recognition sequence for one task: get an upload address, write the bitmap to a
 * file and upload it, request recognition, then parse the result. Before each stage, task.onResult
 * gets a Processing state naming its phase. A FailedOcrResult at any stage ends the run with one
 * Failed state. Cancellation is rethrown; any other throwable is logged and reported as Failed.
 * Durations come from monotonicNow, which shares its last value through MonotonicClock.
 */
package app.ocr2

import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import app.logging.Logger2
import app.pack.MonotonicClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * startOcrProcess 的协程主体：获取上传地址、上传图片文件、请求识别并解析结果
 */
internal suspend fun CoroutineScope.runOcrProcess(task: OcrNetTask) { with(OcrNetTask) {
    val requestId = task.requestId
    var isSuccess: OcrNetTask.OcrResult
    var isUp2S3: OcrNetTask.OcrResult
    var isGetUrl: OcrNetTask.OcrResult
    try {
        val startTime = monotonicNow()
        task.onResult(TaskState.Processing(UploadPhase.RequestPhase))
        isGetUrl = task.requestPresignedUrl(requestId)
        if (isGetUrl is OcrNetTask.OcrResult.FailedOcrResult) {
            // Only this first failure waits one second before Failed is reported; the later
            // failures report at once.
            delay(1000)
            task.onResult(TaskState.Failed(isGetUrl.error))
            return
        }
        Logger2.log("OcrNetTask $requestId getS3UploadUrl Url:${isGetUrl} TimeCount:${monotonicNow() - startTime} ")
        task.onResult(TaskState.Processing(UploadPhase.UploadingPhase))
        // 初始化位图文件
        val initStartTime = monotonicNow()
        val bitmapFile = task.initUploadFile(requestId, task.bitmap)
        val initCost = monotonicNow() - initStartTime

        Logger2.log("OcrNetTask $requestId initBitFile initCost:$initCost exists:${bitmapFile.exists()} ${bitmapFile.length()} ${bitmapFile.name}")
        // A missing or empty file becomes a failure without any upload attempt.
        isUp2S3 = if (!bitmapFile.exists() || bitmapFile.length() <= 0) {
            OcrNetTask.OcrResult.FailedOcrResult(Throwable("initBitFile failed"))
        } else {
            val up2S3Stime = monotonicNow()
            val value = task.putUploadFile(
                (isGetUrl as OcrNetTask.OcrResult.SuccessOcrResult).uri,
                bitmapFile
            )
            val upCost = monotonicNow() - up2S3Stime
            Logger2.log("OcrNetTask $requestId postUploadFileToS3 isSuccess:${value} upCost:$upCost TimeCount:${monotonicNow() - startTime} $requestId")
            // The file is deleted once putUploadFile returns, whatever its result; if
            // putUploadFile throws, the deletion is skipped.
            FileUtil.deleteRecursively(bitmapFile)
            value
        }
        if (isUp2S3 is OcrNetTask.OcrResult.FailedOcrResult) {
            task.onResult(TaskState.Failed(isUp2S3.error))
            return
        }
        task.onResult(TaskState.Processing(UploadPhase.ProcessingPhase))
        val ocrStime = monotonicNow()
        // The cast cannot fail here, since a failed address returned earlier, so postOcr gets the
        // same uri the file was put to.
        isSuccess = task.postOcr((isGetUrl as OcrNetTask.OcrResult.SuccessOcrResult).uri, requestId)
        val ocrCost = monotonicNow() - ocrStime
        Logger2.log("OcrNetTask $requestId postMakeStartToS3 isSuccess:${isSuccess} ocrCost:$ocrCost TimeCount:${monotonicNow() - startTime} $requestId")
        if (isSuccess is OcrNetTask.OcrResult.FailedOcrResult) {
            task.onResult(TaskState.Failed(isSuccess.error))
            return
        }
        // OCR 结果解析
        val result = parseOcrLines(task, (isSuccess as OcrNetTask.OcrResult.SuccessOcrResult).uri)
        // Success is reported only after parsing returns; a parse exception falls to the catch and
        // is reported as Failed.
        task.onResult(TaskState.Success(result))
        Logger2.log("OcrNetTask $requestId analyzeResult result:$result TimeCount:${monotonicNow() - startTime} $requestId")
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled run ends as cancelled and is not logged or reported as
        // Failed.
        throw e
    } catch (e: Throwable) {
        ErrorLogger.logException("startOcrProcess", e)
        task.onResult(TaskState.Failed(e))
    }
} }

/**
 * 单调递增的毫秒时间戳：当前时间不大于上次记录值时，取上次记录值加一
 */
private fun monotonicNow(): Long {
    val now = System.currentTimeMillis()
    val last = MonotonicClock.lastTime
    // Example: with last at 1000, a clock reading of 1005 returns and stores 1005, while a reading
    // of 1000 or 990 returns and stores 1001, so computed costs are never negative.
    return if (now > last) {
        MonotonicClock.lastTime = now
        now
    } else {
        MonotonicClock.lastTime = last + 1
        last + 1
    }
}
