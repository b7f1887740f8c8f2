package bridge

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A view that fades in when asked to show with its animation ([isShowAnim]). */
class BridgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var isShowAnim = false

    /** Runs the show animation if it is asked for. */
    fun ensureShowAnim() {
        if (!isShowAnim) return
        alpha = 0f
        animate().alpha(1f).start()
    }
}
