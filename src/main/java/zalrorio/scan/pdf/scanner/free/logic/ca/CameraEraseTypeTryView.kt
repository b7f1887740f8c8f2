package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The camera's guide to the erase type: a tap on "try" goes to [listener]; the OK button marks
 * the guide [confirmed], hides it and tells [callback].
 */
class CameraEraseTypeTryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface TryListener {
        fun onTryClick()
    }

    fun interface ConfirmCallback {
        fun onConfirm()
    }

    var listener: TryListener? = null
    var callback: ConfirmCallback? = null

    /** Set once the user has confirmed the guide. */
    var confirmed = false
}
