/*
 * Builds and shows the quality bottom sheet for sharing, using file size labels from the helper,
 * and can record the helper's pending share app in settings.
 */
package app.share

import app.filedata.AppSettings
import model.ImageQuality
import kotlinx.coroutines.CoroutineScope
import app.sydanor.QualityBottomSheet

class FileSizeDialogCoroutine(
    private val helper: SharePDFHelper,
    private val rememberShareApp: Boolean,
    private val onSizeSelected: (ImageQuality) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // File size labels for each quality option
        val fileSizes = helper.calculateFileSizes()

        // Show dialog and handle size selection
        val dialog = QualityBottomSheet(
            helper.activity,
            fileSizes,
            FileSizeDialogCallbacks(helper, onSizeSelected)
        )
        dialog.initData()
        // Stored on the helper so ShareCallbackHandler.onResult can dismiss this sheet after a
        // successful result.
        helper.qualityDialog = dialog
        dialog.show()

        // Runs after show, and only when a pending callback exists.
        if (rememberShareApp) helper.pendingCallback?.let { AppSettings.getInstance(helper.activity).addShareApp(it) }
    }

    class FileSizeDialogCallbacks(
        val helper: SharePDFHelper,
        val onSizeSelected: (ImageQuality) -> Unit
    ) {
        /** The same as [onSizeSelected]. */
        val listener: (ImageQuality) -> Unit get() = onSizeSelected
    }
}
