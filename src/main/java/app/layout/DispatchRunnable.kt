package app.layout

import android.view.View
import androidx.appcompat.app.a.CameraView
import app.signdialog.SignDialog

/**
 * A delayed step posted on a view or handler: [kind] 5 hides the camera's focus ring once focus
 * has been shown, 6 closes the signature sheet after the drawing screen has opened.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            5 -> (target as CameraView).i.visibility = View.INVISIBLE
            6 -> (target as SignDialog).dismiss()
        }
    }
}
