package filecopy

/**
 * Told when a file opened from another app has been copied in (with the copy's path), or could
 * not be.
 */
interface CopyCallback {
    fun onCopied(filePath: String)
    fun onCopyFailed()
}
