/*
 * Runs as a coroutine body. It first saves the photo on Dispatchers.IO through PhotoSaveCoroutine,
 * then, back on the caller's context, clears the helper's pending capture state and restarts the
 * preview. Finally it reports to the activity: onTakePhotoFinished receives the transform parts
 * (all null when saving failed), the mirror flag, the zoom steps and the storage-error flag.
 */
package camera

import app.bridge2.ErrorLogger
import app.capture.cut.CameraBaseActivity
import app.geometry.AspectRatio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger2

class TakePhotoCoroutine(
    private val helper: CameraHelper,
    private val jpegData: ByteArray,
    private val cameraId: Int,
    private val filePath: String,
    private val displayRotation: Int,
    private val previewRect: AspectRatio,
    private val pictureRect: AspectRatio,
    private val cropRect: AspectRatio,
    private val zoomLevel: Int,
    private val callback: CameraBaseActivity,
    private val mirror: Boolean,
    private val zoomSteps:List<Float>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Lets an instance be passed where a suspend CoroutineScope block is expected, such as launch;
     * it simply delegates to run().
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run(){
        val saveResult=withContext(Dispatchers.IO){
            PhotoSaveCoroutine(
                filePath = filePath,
                helper=helper,
                jpegData=jpegData,
                cameraId=cameraId,
                displayRotation=displayRotation,
                previewRect=previewRect,
                pictureRect=pictureRect,
                cropRect=cropRect,
                zoomLevel=zoomLevel,
            ).save()
        }
        val transform=saveResult.transform
        helper.dispatcher=null
        // Removes the pending capture-timeout runnable from mainHandler, if one was posted, so it
        // cannot fire after this capture completes.
        helper.pendingCaptureTimeout?.let { helper.mainHandler.removeCallbacks(it) }
        try {
            helper.previewStarted=false

            helper.setFlashEnabled(helper.flashOn)

            helper.startPreview()
        }
        catch (e:Throwable){
            // If flash setup or the first startPreview throws, startPreview is tried once more; a
            // second failure propagates out of run().
            ErrorLogger.logError("dfhrjtras",e)
            helper.startPreview()
        }
        // The elapsed time since lastCaptureTime is logged, then lastCaptureTime is reset to now.
        val takePhotoTotal=System.currentTimeMillis()-helper.lastCaptureTime
        Logger2.log("preview onTakePhotoFinished time = ${takePhotoTotal}ms")
        helper.lastCaptureTime=System.currentTimeMillis()
        callback.onTakePhotoFinished(
            isFront=mirror,
            transform?.first,
            transform?.second, transform?.third,
            zoomSteps,
            saveResult.isStorageError
        )
    }
}
