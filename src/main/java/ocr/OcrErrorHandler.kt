package ocr

import app.bridge2.ErrorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** A failed OCR run: the error is logged and the screen's loading dialog closes. */
class OcrErrorHandler(private val activity: BaseOcrActivity) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        ErrorLogger.log("ocrrunf", exception)
        activity.setLoadingVisible(false)
    }
}
