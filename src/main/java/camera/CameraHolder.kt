package camera

import android.view.View

/**
 * The view a tap-to-focus was made on; the camera helper shows the focus result on it.
 */
class CameraHolder(val view: View)
