package androidx.appcompat.app.a

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A stand-in for the overlay view of the camera preview library the app bundled under an
 * obfuscated name, because that library is not served. It keeps the progress of the overlay's
 * animation, which the app's animator sets each frame, and redraws when told to; it draws nothing
 * of its own.
 */
class CameraPreviewDrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The overlay animation's progress, 0 to 1. */
    var animationProgress = 0f

    fun refresh() = invalidate()
}
