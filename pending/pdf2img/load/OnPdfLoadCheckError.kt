package pdf2img.load

import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity

/**
 * Exposes handleLoadCheckError as a suspend extension so coroutines in this package can call it.
 */
suspend fun PDF2ImgLoadActivity.onPdfLoadCheckError() {
    handleLoadCheckError()
}
