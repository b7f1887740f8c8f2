package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A panel of actions shown over a screen. Its dismiss button tells [listener].
 */
class ActionPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** Told when the panel's dismiss button is clicked. */
    interface Listener {
        fun onDismissClick()
    }

    var listener: Listener? = null
}
