package ocr

import java.lang.ref.WeakReference

/**
 * An OCR screen's action that does not keep the screen alive: [invoke] runs with the screen only
 * while it still exists.
 */
abstract class WeakCallback(target: Any) : BaseOcrActivity.ActionListener {
    private val ref = WeakReference(target)

    abstract fun invoke(ctx: Any)

    override fun onAction() {
        ref.get()?.let { invoke(it) }
    }
}
