package zalrorio.scan.pdf.scanner.free.guide

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The one-time tip over the main screen's document list. [show] puts it up; a tap on it, or Back
 * through [dismiss], takes it down and runs the finish callback once.
 */
class FileListGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var onFinish: (() -> Unit)? = null

    fun show(activity: Activity, onFinish: () -> Unit) {
        this.onFinish = onFinish
        visibility = VISIBLE
        setOnClickListener { dismiss(activity) }
    }

    fun dismiss(activity: Activity) {
        visibility = GONE
        setOnClickListener(null)
        val finish = onFinish
        onFinish = null
        finish?.invoke()
    }
}
