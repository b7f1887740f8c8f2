package camera

import android.view.View

/**
 * The view a tap-to-focus was made on; the camera helper shows the focus result on it.
 */
class CameraHolder(val view: View) {
    /** What a caller handed along with the view, if anything. */
    @JvmField var payload: Any? = null
}
