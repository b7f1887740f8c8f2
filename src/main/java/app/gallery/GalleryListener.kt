package app.gallery

/**
 * Answer of the gallery permission rationale sheet: [onPrimary] when the user agrees, [onCancel]
 * when the sheet is cancelled.
 */
fun interface GalleryListener {
    fun onPrimary()

    fun onCancel() {}
}
