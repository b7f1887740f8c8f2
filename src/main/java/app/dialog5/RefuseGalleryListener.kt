package app.dialog5

/**
 * Buttons of the sheet shown after gallery access was refused.
 */
interface RefuseGalleryListener {
    fun onPrimary()
    fun onSecondary()
    fun onCancel()
}
