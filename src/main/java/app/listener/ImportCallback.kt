package app.listener

/**
 * Told when a file handed in from another app has been copied in, with the path of the copy.
 */
interface ImportCallback {
    fun onImported(filePath: String)
}
