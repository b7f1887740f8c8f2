package focus

import camera.CameraHelper

/**
 * A camera step run on its own thread; [kind] selects it. Kind 2 closes the camera: it first
 * waits for the previous camera thread ([previous]) so an open or focus still running ends, then
 * stops the preview and releases the camera, which the next open takes again.
 */
class Callback(private val kind: Int, private val previous: Thread?, private val helper: CameraHelper) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                try {
                    previous?.join()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    return
                }
                val camera = helper.camera ?: return
                camera.setPreviewCallback(null)
                camera.stopPreview()
                camera.release()
                helper.camera = null
            }
            else -> throw IllegalArgumentException("Callback: no action for kind $kind")
        }
    }
}
