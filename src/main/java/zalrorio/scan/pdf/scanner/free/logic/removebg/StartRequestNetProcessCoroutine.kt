/*
 * Runs one image through a remote job as a suspending extension on HandWritingTask: the bitmap is
 * saved as a temporary JPEG and uploaded to the URL from requestUploadUrl, then the job is started
 * and polled for a result URL. The result is downloaded, decoded and resized to the input's size.
 * pollCount moves through steps 1 to 7, 8 means canceled, and -1 marks failure, where null is
 * returned.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.pack.MonotonicClock
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import kotlinx.coroutines.delay
import app.logging.Logger2 as Logger
import java.io.File
import java.io.IOException

suspend fun HandWritingTask.startRequestNetProcess(input: HandWritingTask.ImageInput):HandWritingTask.ImageResult?
{
    // Declared outside the try so the catch block can still log elapsed time; it stays 0 if the
    // first log call throws.
    var start=0L
    try
    {
        Logger.log("HandWritingTask TaskStart ${requestId} ---------------------------------------------------------------------")
        start=nextTimeMillis()
        // For a requestId of abc this is abc.jpg in removeTempDir, and the result goes to
        // abc_handwriting.jpg.
        val tempFile=File("${removeTempDir}/${requestId}.jpg")
        BitmapProcessor.saveAsJpeg(input.bitmap,tempFile.path,75)
        pollCount=1
        val initCost=nextTimeMillis()-start
        val costFile=nextTimeMillis()-start
        Logger.log("HandWritingTask TimeCount:${costFile} initBitFile initCost:${initCost} exists ${aiFile.fileName} ${aiFile.getFullPath()} ${tempFile.exists()} ${tempFile.length()} ${requestId} \n ${baseUrl}")
        val sourceUrl=requestUploadUrl(tempFile,params)
        Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} getS3UploadUrl Url:source:${sourceUrl} ${requestId}")
        pollCount=2
        val sourceUpStart=nextTimeMillis()
        uploadImage(sourceUrl,tempFile)
        Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} postUploadFileToS3 fileSize:${tempFile.length()/1024}kb sourceUpCost:${nextTimeMillis()-sourceUpStart} ${requestId}")
        pollCount=3
        // The local copy is removed once uploaded; only its file name is passed to startProcess
        // and queryDownloadResult.
        FileUtil.deleteRecursively(tempFile)
        val tempPath=tempFile.name
        val isSuccess=startProcess(tempPath,params)
        pollCount=4
        Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} postMakeStartToS3 isSuccess:${isSuccess}   ${requestId}")
        val queryStart=nextTimeMillis()
        val queryTempPath= tempFile.name
        val resultUrl=queryDownloadResult(queryTempPath,params)
        pollCount=5
        Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} queryDownloadResult Url:${resultUrl} count:${retryCount} queryCost:${nextTimeMillis()-queryStart}  ${requestId}")
        val downLoadStart=nextTimeMillis()
        val resultFile=File("${removeTempDir}/${requestId}_handwriting.jpg")
        // An empty result URL skips the download, so the missing-file check below then raises the
        // error.
        if (resultUrl.isNotEmpty())
        {
            downloadFile(resultUrl,resultFile)
            Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} postDownloadFromS3 downLoadCost:${nextTimeMillis()-downLoadStart} ${requestId}")
        }
        // state 8 marks a canceled request
        if (pollCount==8)
        {
            throw IOException("request canceled")
        }
        pollCount=6
        retryCount=0
        if (!resultFile.exists() || resultFile.length()<=0)
        {
            throw IOException("download result error null")
        }
        aiFile.lastEditTime=nextTimeMillis()
        // A null from decodeFile becomes an IOException, so the catch path returns null.
        val bitmap=BitmapFactory.decodeFile(resultFile.absolutePath) ?: throw IOException("decode file error")
        // A 512x384 result for a 1024x768 input is upscaled to 1024x768, then written over the
        // downloaded file at quality 85.
        val imgBitmap=Bitmap.createScaledBitmap(bitmap,input.bitmap.width,input.bitmap.height,true)
        val filePath=resultFile.absolutePath
        BitmapProcessor.saveAsJpeg(imgBitmap,filePath,85)
        // Checked again after decoding and saving, so a cancellation during that work deletes the
        // result file instead of returning it.
        if (pollCount==8)
        {
            FileUtil.deleteRecursively(resultFile)
            throw IOException("request canceled")
        }
        Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} readToBitmap imgBitmap:${imgBitmap.width}x${imgBitmap.height} ${requestId}")
        Logger.log("HandWritingTask TaskEnd ${requestId} ---------------------------------------------------------------------")
        pollCount=7
        val result=HandWritingTask.ImageResult(imgBitmap, filePath)
        return result
    }
    catch (throwable:Throwable)
    {
        throwable.printStackTrace()
        when
        {
            // Any failure except one whose message contains queryTimeout waits one second before
            // pollCount is set to -1.
            !throwable.message.toString().contains("queryTimeout") ->
            {
                delay(1000L)
            }
        }
        pollCount=-1
        Logger.log("HandWritingTask TimeCount:${nextTimeMillis()-start} startRequestNetProcess error:${throwable.message} ${requestId}")
        Logger.log("HandWritingTask TaskEnd ${requestId} ---------------------------------------------------------------------")
        return null
    }
}
