package app.share

import android.view.View
import app.enums.CaptureType
import com.google.android.material.sidesheet.SideSheetBehavior
import com.inmobi.media.R1_2
import app.capture.cut.PaperSizes
import app.dialog.ProgressCounterDialog
import app.removebg.listeners.TypedValue2
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import app.watermark.WatermarkPicPagesAdapter

/**
 * actionKind chooses the action and the type target is cast to. The else branch takes every kind
 * above 4, so an unexpected kind still casts target to WatermarkPicPagesAdapter.
 */
class DeferredActionRunnable(
    private val target: Any,
    private val position: Int,
    private val actionKind: Int,
) : Runnable {

    override fun run() {
        val i = position
        val target = target
        when (actionKind) {
            0 -> with(target as ActivityContext) {
                // The dialog is created once and reused, so position reaches create only on first
                // creation.
                if (progressDialog == null)
                    progressDialog = ProgressCounterDialog.create(
                        this,
                        i,
                        2131887293,
                        8
                    )
                progressDialog?.show()
                // Set even when progressDialog is still null after create.
                progressShowing = true
            }

            1 -> {
                val activity = target as CaptureCutAddActivity
                val z = PaperSizes.isSupported(
                    activity,
                    CaptureType.NORMAL_DOC
                ) && PaperSizes.isReady(activity)
                activity.panelView.refreshPage(activity, i, z)
            }

            2 -> (target as SideSheetBehavior<View>).let {
                val view = it.viewRef.get()
                // Nothing happens once the sheet's view reference has been cleared. Here position
                // is passed as the state to settle to.
                if (view != null) it.startSettling(view, i, false)
            }

            3 -> (target as FilterAdjustment).adapter?.notifyItemChanged(i, TypedValue2(118, false))
            4 -> R1_2.x(target as R1_2, i)
            else -> (target as WatermarkPicPagesAdapter).notifyItemChanged(i, TypedValue2(101, null))
        }
    }
}
