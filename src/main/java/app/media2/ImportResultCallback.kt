package app.media2

/**
 * Receives the path of the imported file; the import task calls it on the main thread.
 */
interface ImportResultCallback {

    // Called with the path of the imported file
    fun onFileReady(filePath: String)
}
