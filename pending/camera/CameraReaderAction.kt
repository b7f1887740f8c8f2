/*
 * Runs one of three actions picked by kind, casting owner and arg differently in each branch, and
 * always returns Unit. Kind 0 waits for a background thread, opens the camera on the helper if
 * needed, then sets up the preview surface, frame buffer, zoom and a throttled autofocus. Kind 1
 * shows the activity's overlay and calls the given callback with true. Any other kind clears the
 * activity's pending flag, updates its state and hands arg to a view action handler.
 */
package camera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.Surface
import android.view.View
import androidx.appcompat.app.a.CameraView
import app.bridge2.ErrorLogger
import app.tools.click.ViewActionHandler2
import app.function.NoArgFunction
import callbacks.OneArgFunction
import kotlin.jvm.internal.w_2
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import kotlin.Unit as EmptyResult
import java.lang.Thread as BackgroundThread

class CameraReaderAction(val kind: Int, val owner: Any?, val arg: Any?) : NoArgFunction {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                (owner as BackgroundThread?)?.join()
                val helper = arg as CameraHelper

                val cameraId = helper.cameraId
                // With no camera id, only the id is initialised and no camera is opened on this
                // pass, so the preview steps below run only if a camera was already set.
                if (cameraId == null) {
                    helper.initCameraId()
                } else if (helper.camera == null) {
                    // A successful open resets the retry count; each failure while the count is
                    // below 2 calls reopenCamera and raises the count, so a run of failures
                    // triggers at most two reopens.
                    try {
                        helper.camera = Camera.open(cameraId.toInt())
                        helper.openRetryCount = 0
                    } catch (th: Throwable) {
                        ErrorLogger.log("kjsrojhijsd", th)
                        if (helper.openRetryCount < 2) {
                            helper.reopenCamera()
                            helper.openRetryCount++
                        }
                    }
                }

                val cameraView: CameraView? = helper.cameraView
                val surface: Surface? = cameraView?.getSurfaceHolder()?.getSurface()
                // Preview setup needs a surface, an open camera and a surface holder; if any is
                // missing, nothing is started.
                if (surface != null) {
                    val camera = helper.camera
                    if (camera != null) {
                        val view2 = helper.cameraView
                        if (view2 != null) {
                            val surfaceHolder = view2.getSurfaceHolder()
                            if (surfaceHolder != null) {
                                // A failure in parameters, display, buffer or start is logged, and
                                // the remaining setup steps are skipped.
                                try {
                                    helper.setupParameters()
                                    camera.setPreviewDisplay(surfaceHolder)
                                    val size = helper.previewSize
                                    if (size != null) {
                                        // One NV21 frame buffer for the preview callback
                                        val bArr = ByteArray(((size.width * size.height) * ImageFormat.getBitsPerPixel(17)) / 8)
                                        // The size is width*height*bitsPerPixel/8; for example,
                                        // 640x480 at 12 bits gives 460800 bytes, queued before the
                                        // helper becomes the callback.
                                        camera.addCallbackBuffer(bArr)
                                        camera.setPreviewCallbackWithBuffer(helper)
                                    }

                                    camera.startPreview()
                                    helper.zoomController.setZoom(camera, 0.0f)

                                    if (helper.autoFocusEnabled) {
                                        val currentTimeMillis = System.currentTimeMillis()
                                        // Autofocus runs at most once a second: if the last run
                                        // was at 5000 ms, a call at 5800 ms is skipped, while one
                                        // at 6000 ms runs and stores 6000.
                                        if (currentTimeMillis - helper.lastAutoFocusTime >= 1000L) {
                                            helper.lastAutoFocusTime = currentTimeMillis
                                            try {
                                                helper.camera?.autoFocus(null)
                                            } catch (e3: Throwable) {
                                                ErrorLogger.log("sdethrtrdfr", e3)
                                            }
                                        }
                                    }
                                } catch (e4: Throwable) {
                                    ErrorLogger.log("erh4yrszz", e4)
                                }
                            }
                        }
                    }
                }
                return EmptyResult
            }
            1 -> {
                val activity = owner as PDFReaderActivity
                activity.overlayView?.visibility = View.VISIBLE
                (arg as OneArgFunction).invoke(true)
                return EmptyResult
            }
            else -> {
                val activity = owner as PDFReaderActivity
                activity.isPending = false
                activity.updateState(false)
                activity.runAction(ViewActionHandler2(arg as w_2, 12))
                return EmptyResult
            }
        }
    }
}
