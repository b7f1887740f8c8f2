package zalrorio.scan.pdf.scanner.free.logic.removebg

/** Told when a page's edited image has been loaded for its view, or that the load failed. */
interface ImageLoadCallback {
    fun onLoaded(data: Any?)

    fun onFailed(willRetry: Boolean)
}
