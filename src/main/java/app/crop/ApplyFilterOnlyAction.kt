/*
 * Callback that passes one file to FilterActivity.applyFilterOnly. Enhance becomes the global
 * option and rotate becomes fullCropWhenReset; reverseCut and openHand are left unset here.
 */
package app.crop

import app.filter.FilterExtraOptions
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class ApplyFilterOnlyAction(
    val fileId: Long,
    val activity: CutActivity,
    val enhance: Boolean,
    val rotate: Boolean
) : () -> Unit {

    override fun invoke() {
        // Throws if documentType is still null.
        val documentType = activity.documentType!!


        val options = FilterExtraOptions(
            global = enhance,
            reverseImage = activity.isReverseImage(),
            isCameraChanged = false,
            fullCropWhenReset = rotate
        )

        FilterActivity.applyFilterOnly(activity, fileId, documentType, options)
    }
}
