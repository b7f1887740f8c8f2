/*
 * Handles the picture bytes the camera delivers after a capture. It logs the time since the
 * helper's lastCaptureTime and resets that stamp, then takes one of two paths. With no data, it
 * cancels the pending capture timeout, reports the failure through TakePicErrorHandler and
 * restarts the preview. With data, it launches a TakePhotoCoroutine on the helper's scope and
 * stores what launchCoroutine returns in the helper's dispatcher field. The coroutine receives the
 * sizes, rotation, file name, request, save flag and path list captured when the picture was
 * requested.
 */
package camera;

import android.hardware.Camera;
import app.capture.cut.CameraBaseActivity;
import app.capture.cut.TimeoutTask;
import debuglog.DebugLog;
import errors.TakePicErrorHandler;
import app.geometry.AspectRatio;
import java.util.List;

public final class PictureCallback implements Camera.PictureCallback {
    public final CameraHelper host;
    public final CameraBaseActivity pictureRequest;
    /**
     * The save flag and path list are forwarded unchanged on both paths: to the error handler on
     * failure and to the coroutine on success.
     */
    public final boolean shouldSave;
    public final List paths;
    public final int previewWidth;
    public final String fileName;
    public final int previewHeight;
    public final AspectRatio previewSize;
    public final AspectRatio pictureSize;
    public final AspectRatio thumbnailSize;
    public final int rotation;

    public PictureCallback(CameraHelper host, CameraBaseActivity pictureRequest, boolean shouldSave,
                    List paths, int previewWidth, String fileName, int previewHeight,
                    AspectRatio previewSize, AspectRatio pictureSize, AspectRatio thumbnailSize, int rotation) {
        this.host = host;
        this.pictureRequest = pictureRequest;
        this.shouldSave = shouldSave;
        this.paths = paths;
        this.previewWidth = previewWidth;
        this.fileName = fileName;
        this.previewHeight = previewHeight;
        this.previewSize = previewSize;
        this.pictureSize = pictureSize;
        this.thumbnailSize = thumbnailSize;
        this.rotation = rotation;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        CameraHelper cameraHelper = this.host;
        String stringBuilder = "preview takePicture time = " +
                (System.currentTimeMillis() - cameraHelper.lastCaptureTime) + "ms";
        DebugLog.debug(stringBuilder);
        // Resetting the stamp here makes the next logged duration start from this callback rather
        // than from the earlier capture.
        cameraHelper.lastCaptureTime = System.currentTimeMillis();
        CameraBaseActivity request = this.pictureRequest;
        boolean save = this.shouldSave;
        List pathList = this.paths;
        // Null data means the capture produced no image. The pending timeout is removed first, so
        // it does not also run for this capture that has already failed.
        if (data == null) {
            TimeoutTask timeout = cameraHelper.pendingCaptureTimeout;
            if (timeout != null) {
                cameraHelper.mainHandler.removeCallbacks(timeout);
            }
            TakePicErrorHandler.INSTANCE.handle(request, save, pathList);
            // Android stops the preview after takePicture, so the flag is set to FALSE before
            // startPreview is called again.
            cameraHelper.previewStarted = Boolean.FALSE;
            cameraHelper.startPreview();
        } else {
            cameraHelper.dispatcher = app.scan.ScanHelpers.launchCoroutine(cameraHelper.scope, null,
                    new TakePhotoCoroutine(
                            cameraHelper,
                            data,
                            this.previewWidth,
                            this.fileName,
                            this.previewHeight,
                            this.previewSize,
                            this.pictureSize,
                            this.thumbnailSize,
                            this.rotation,
                            request,
                            save,
                            pathList
                    ), 3);
        }
    }
}
