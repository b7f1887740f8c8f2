package app.crop

import android.app.Activity
import android.content.Intent
import app.enums.DocumentType
import app.filter.FilterExtraOptions
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

/** Where the crop screen hands its pages on once they are cropped. */
object BaseMediaRepo {

    /**
     * Opens the filter screen on the cropped pages of the current document and closes the crop
     * screen; the filter screen's result goes to the crop screen's caller. A crop the filter screen
     * started (4366) returns RESULT_OK to it instead. [thumbnailsMade] tells that the crop pictures
     * were written here; [defaults] is the caller's default-argument mask.
     */
    fun completeCrop(activity: CutActivity, thumbnailsMade: Boolean, defaults: Int) {
        if (activity.fromType == 4366) return activity.run { setResult(Activity.RESULT_OK); finish() }
        val options = FilterExtraOptions(isFromCamera = activity.isContinueMode())
        val intent = FilterActivity.Launcher.intent(
            activity, activity.intent.getLongExtra("a", 0L), false,
            activity.documentType ?: DocumentType.TYPE_CREATE_NEW, options
        ).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Ends the crop screen's save once its pages are rebuilt and it has returned its result: the
     * loading it showed while saving goes away. [thumbnailsMade] tells, as for [completeCrop],
     * that the crop pictures were written here.
     */
    fun finishCropPage(activity: BaseCropActivity, thumbnailsMade: Boolean) {
        if (activity.loadingDialog != null) activity.hideLoadingDialog()
    }
}
