package app.dialog5

import android.app.Activity
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper

/**
 * Buttons of the sheet that sends the user to the settings to allow gallery access, and what the
 * settings button needs: the screen, its helper that opens the settings screen, and the request
 * that waits for the answer.
 */
interface SettingGalleryListener {
    fun onPrimary()
    fun onSecondary()
    fun onCancel()

    val activity: Activity
    val launcher: ToolsPdfFilesHelper
    val scope: CancellableContinuation<Boolean>
}
