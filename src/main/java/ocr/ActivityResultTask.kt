package ocr

import android.app.Activity

/**
 * Handles a result that came back to an OCR screen once onActivityResult has returned: a page
 * cropped again on the crop screen (request 63, RESULT_OK) changes the page's crop state.
 */
class ActivityResultTask(
    private val requestCode: Int,
    private val activity: BaseOcrActivity,
    private val resultCode: Int
) : Runnable {
    override fun run() {
        if (requestCode == 63 && resultCode == Activity.RESULT_OK) activity.onCropStateChanged(false)
    }
}
