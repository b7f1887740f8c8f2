package app.net

import app.ocr.OcrOutput
import ocr.BaseOcrActivity
import ocr2.ChartAdapter

/**
 * Relays the answers of a text recognition (by the server or on the device) by its kind: 14 and
 * 16 hand them on to [target], another relay or listener, and drop them once it is cleared; 13
 * hands them to the OCR screen it wraps, whose local recognition takes over when the server's
 * fails.
 */
class MultiWrapper(var target: Any?, private val kind: Int) : ChartAdapter {

    constructor(kind: Int) : this(null, kind)

    /** The relay's receiver, under the name the OCR screen sets and clears it by. */
    var outerClass: Any?
        get() = target
        set(value) {
            target = value
        }

    override fun onStatus(status: String) {
        val receiver = target ?: return
        if (kind == 13 && receiver is BaseOcrActivity) {
            receiver.runOnUiThread { receiver.startLocalOcr(status) }
        } else {
            (receiver as? ChartAdapter)?.onStatus(status)
        }
    }

    override fun onError(e: Throwable?) {
        val receiver = target ?: return
        if (kind == 13 && receiver is BaseOcrActivity) {
            receiver.runOnUiThread { receiver.startLocalOcr("") }
        } else {
            (receiver as? ChartAdapter)?.onError(e)
        }
    }

    override fun onResult(sentence: OcrOutput?) {
        val receiver = target ?: return
        if (kind == 13 && receiver is BaseOcrActivity) {
            receiver.runOnUiThread { receiver.onOcrResultReceived(sentence) }
        } else {
            (receiver as? ChartAdapter)?.onResult(sentence)
        }
    }
}
