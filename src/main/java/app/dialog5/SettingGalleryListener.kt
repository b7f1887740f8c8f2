package app.dialog5

/**
 * Buttons of the sheet that sends the user to the settings to allow gallery access.
 */
interface SettingGalleryListener {
    fun onPrimary()
    fun onSecondary()
    fun onCancel()
}
