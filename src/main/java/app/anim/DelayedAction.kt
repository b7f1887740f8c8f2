package app.anim

import app.capture.cut.CameraBaseActivity

/**
 * Work posted to run after a delay, chosen by [kind]: 5 starts the camera preview of a
 * [CameraBaseActivity] again once the camera permission was granted (the grant stopped it).
 */
class DelayedAction(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            5 -> (target as CameraBaseActivity).cameraHelper.startPreview()
        }
    }
}
