/*
 * Click handler shared by two lists, and actionType picks the role. With 0, the owner is the
 * capture cover and the enum a capture type; any other value makes them the device-type adapter
 * and a device type.
 */
package app.capture.cut

import android.view.View
import app.adapter.DeviceTypeAdapter
import app.device.DeviceType
import app.enums.CaptureType
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView

class CaptureCoverClickAction(
    private val owner: Any,
    private val typeEnum: Enum<*>,
    private val index: Int,
    private val actionType: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (actionType) {
            0 -> {
                //  Capture type item click.
                val coverView = owner as CaptureCoverView
                // The selection is refused while type switching is locked, for retake document
                // types, or when the type is already active. Only otherwise does the scroll view
                // move to index.
                when {
                    coverView.typeSwitchLocked -> return
                    ScanHelpers.isRetakeType(coverView.captureState.docType) -> return
                    coverView.captureState.captureType == typeEnum as CaptureType -> return
                    else -> coverView.getSvCaptureTypes().setSelectIndex(index)
                }
            }
            else -> {
                //  Device type item click.
                val adapter = owner as DeviceTypeAdapter
                val selected = adapter.selected
                val newType = typeEnum as DeviceType
                if (selected != newType) {
                    // The old position is read before the selection is replaced, so that both the
                    // old and the new rows get redrawn.
                    val oldIndex = adapter.items.indexOf(selected)
                    adapter.selected = newType
                    adapter.notifyItemChanged(oldIndex)
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }
}
