package pdf.image

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity

/**
 * The load when the screen was started without a PDF path: the session is made ready for results
 * and the user is offered to pick a PDF, which starts a new load with that file.
 */
class PdfDefaultLoader(private val loader: PdfLoadSession) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            loader.callback?.markReady()
            (loader.activity as? PDF2ImgLoadActivity)?.loadPages()
        }
    }
}
