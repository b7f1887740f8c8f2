package pdf2img.load

import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity

/**
 * Exposes handleLoadCheckError as a suspend extension so coroutines in this package can call it.
 */
suspend fun PDF2ImgLoadActivity.onPdfLoadCheckError() {
    handleLoadCheckError()
}

/** The same step as a coroutine block, for callers that launch it. */
class OnPdfLoadCheckError(private val activity: PDF2ImgLoadActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.onPdfLoadCheckError()
    }
}
