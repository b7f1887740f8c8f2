package app.wps.preview

/**
 * Callbacks for edit start, page moves and text changes.
 */
interface PageEventListener {
    fun onEditStarted()

    fun onPageChanged(page: Int, count: Int)

    fun onTextChanged(text: String)
}
