/*
 * Handles the filter screen's delete and crop toolbar buttons, selected by mode. Mode 0 expects an
 * AppCompatImageView and asks for confirmation with a FilterDeleteCallback. Any other mode crops:
 * ID card documents go to CutActivityCard, and all other documents go to the activity's own
 * startCrop behind the prepareAction guard.
 */
package app.filter

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.dialog.SimpleConfirmDialog
import app.enums.CaptureType
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityCard
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class FilterToolbarListener(
        val activity: FilterActivity,
        val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                val view = arg as AppCompatImageView
                activity.logger.logEvent("filter_delete_click")
                val launcher = SimpleConfirmDialog.SimpleLauncher.show(activity, FilterDeleteCallback(activity))
                launcher.show()
            }
            else -> {
                val view = arg as View
                // The ID card path bypasses the prepareAction guard. Its extras carry the constant
                // 4366 under sxc, the current page index under i, and 63 under f, which matches
                // the request code.
                if (activity.documentType?.captureType == CaptureType.ID_CARD) {
                    activity.logger.logEvent("filter_crop_click")
                    val intent = Intent(activity, CutActivityCard::class.java)
                    intent.putExtra("sxc", 4366)
                    val i = activity.pageIndex
                    intent.putExtra("i", i)
                    intent.putExtra("f", 63)
                    activity.startActivityForResult(intent, 63)
                } else if (!activity.prepareAction(true)) {
                    activity.startCrop(false)
                }
            }
        }
    }
}
