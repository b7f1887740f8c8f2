/*
 * Runs one of several deferred UI actions, picked by actionKind, on a target whose type each
 * branch assumes, with position passed as the int argument. Kind 0 shows a progress dialog on a
 * subscription fragment, kind 1 refreshes the capture panel, kind 2 settles a side sheet, kind 4
 * calls R1_2.x, and kind 3 and all other kinds send an item change with a payload. A target of the
 * wrong type for its kind throws ClassCastException when the runnable runs.
 */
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
import zalrorio.scan.pdf.scanner.free.R

class DeferredActionRunnable(
    private val target: Any,
    private val position: Int,
    private val actionKind: Int,
) : Runnable {

    override fun run() {
        val i = position
        val target = target
        // Any actionKind other than 0 to 4 goes to the last branch, which treats target as a
        // WatermarkPicPagesAdapter.
        when (actionKind) {
            0 -> with(target as BaseSubscriptionFragment) {
                // The dialog is created only once per fragment, with the position from that first
                // run. Later runs reuse the stored instance and just show it again.
                if (secondSheetListener == null)
                    secondSheetListener = ProgressCounterDialog.show(
                        this,
                        i,
                        R.string.progress_processing
                    )
                secondSheetListener?.show()
                // Set even when secondSheetListener is still null after show.
                useLongHideDelay = true
            }

            1 -> {
                val activity = target as CaptureCutAddActivity
                // z is true only when both PaperSizes checks pass. If either check fails, the
                // panel gets false.
                val z = PaperSizes.isOversizedNormalDoc(
                    activity,
                    CaptureType.NORMAL_DOC
                ) && PaperSizes.isA2(activity)
                activity.panelView.updateCaptureUi(activity, i, z)
            }

            2 -> (target as SideSheetBehavior<View>).let {
                // SideSheetBehavior keeps its view reference and settling step private; they are
                // reached by their names in the library.
                // If those names are not found, the public setState settles the sheet instead.
                try {
                    val cls = SideSheetBehavior::class.java
                    val viewRef = cls.getDeclaredField("viewRef").apply { isAccessible = true }.get(it)
                    // A null reference or a cleared WeakReference gives null, and the sheet is
                    // then left as it is. The setState fallback runs only when a name lookup
                    // fails.
                    val view = (viewRef as java.lang.ref.WeakReference<*>?)?.get() as View?
                    if (view != null) cls.getDeclaredMethod(
                        "startSettling", View::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType
                    ).apply { isAccessible = true }.invoke(it, view, i, false)
                } catch (e: NoSuchFieldException) {
                    it.setState(i)
                } catch (e: NoSuchMethodException) {
                    it.setState(i)
                }
            }

            // Nothing is notified when the adapter is null. Otherwise the payload object goes with
            // the change for item i.
            3 -> (target as FilterAdjustment).adapter?.notifyItemChanged(i, TypedValue2(118, false))
            4 -> R1_2.x(target as R1_2, i)
            else -> (target as WatermarkPicPagesAdapter).notifyItemChanged(i, TypedValue2(101, null))
        }
    }
}
