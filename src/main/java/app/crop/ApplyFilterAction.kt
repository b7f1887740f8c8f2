/*
 * Callback that filters one file. It packs the enhance and rotate flags, together with the
 * activity's isReverseImage and isOpenHand values, into FilterExtraOptions and passes them to
 * FilterActivity.applyFilter.
 */
package app.crop

import app.filter.FilterExtraOptions
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class ApplyFilterAction(
    val fileId: Long,
    val activity: CutActivity,
    val enhance: Boolean,
    val rotate: Boolean
) : () -> Unit {

    override fun invoke() {
        // documentType must be set before invoke; a null value throws.
        val documentType = activity.documentType!!


        val options = FilterExtraOptions(
            global = enhance,
            reverseCut = rotate,
            reverseImage = activity.isReverseImage(),
            openHand = activity.isOpenHand(),

            isCameraChanged = false
        )

        FilterActivity.applyFilter(activity, fileId, documentType, options)
    }
}
