package callback

/**
 * Told of the progress of building a PDF: the page just handled and the page count.
 */
fun interface ProgressListener {
    fun onProgress(current: Int, max: Int)
}
