package app.anim

import app.bridge2.ErrorLogger
import app.concurrent.BackgroundThread
import camera.CameraHelper

/**
 * A step posted for the camera; [kind] selects it. Kind 21 starts the preview of [target] on a new
 * camera thread that first waits for the previous one (a close still running ends first), opens the
 * camera when none is held, sets its parameters and shows frames on the view's surface.
 */
class OpenTask(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            21 -> {
                val helper = target as CameraHelper
                val previous = helper.focusThread
                val thread = BackgroundThread(Runnable {
                    try {
                        previous?.join()
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        return@Runnable
                    }
                    if (helper.camera == null) helper.openCamera()
                    val camera = helper.camera ?: return@Runnable
                    try {
                        helper.configureParameters()
                        camera.setPreviewDisplay(helper.cameraView?.getSurfaceHolder())
                        camera.setPreviewCallback(helper)
                        camera.startPreview()
                    } catch (e: Throwable) {
                        ErrorLogger.log("OpenTask", e)
                    }
                })
                thread.start()
                helper.focusThread = thread
            }
            else -> throw IllegalArgumentException("OpenTask: no action for kind $kind")
        }
    }
}
