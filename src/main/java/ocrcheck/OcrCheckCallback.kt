package ocrcheck

import app.ocr.OcrOutput
import ocr2.ChartAdapter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Receives the on-device recognition of the test picture (isDeviceSupportLocalOCR): the device
 * supports local OCR when some text came back. The [continuation] is resumed once, with the first
 * answer; an error answers false.
 */
class OcrCheckCallback : ChartAdapter {
    var continuation: Continuation<Boolean>? = null

    private fun answer(supported: Boolean) {
        val cont = continuation ?: return
        continuation = null
        cont.resume(supported)
    }

    override fun onStatus(status: String) {}

    override fun onError(e: Throwable?) = answer(false)

    override fun onResult(sentence: OcrOutput?) = answer(!sentence?.text.isNullOrBlank())
}
