package app.wps.preview

/**
 * Callbacks of a Word-to-PDF export: failure, page progress and the saved file's path.
 */
interface PageEventListener {
    fun onEditStarted()

    fun onPageChanged(page: Int, count: Int)

    fun onWordExportSuccess(outPath: String)
}
