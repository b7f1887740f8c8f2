/*
 * Handles a tap on the popup's main button. It marks the flag it shares with the dismiss listener
 * and turns ad suppression off for the popup's activity. It then closes the popup, calls the set
 * or clear callback, and logs a click event.
 */
package app.defaultreader

import android.view.View
import app.analytics.AnalyticsTracker
import app.view.util.MiscDispatcher
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.ad.AdController

class DefaultReaderClickListener(
    private val clickedFlag: Ref.BooleanRef,
    private val popup: DefaultReaderPopup,
    private val actionType: Int,
    private val extension: String,
    private val packageName: String?
) : View.OnClickListener {
    override fun onClick(view: View) {
        // This is set before dismiss() runs, so the dismiss listener, which fires during that
        // call, skips its close event.
        clickedFlag.element = true
        AdController.holder.forActivity(popup.activity).suppressAd = false
        val popupWindow = popup.popupWindow
        popupWindow?.dismiss()
        val listener = popup.listener

        if (actionType == 1) listener.onSetDefault() else listener.onClearDefault()

        val ext = extension
        if (actionType == 1) {
            MiscDispatcher.logNamedEvent("default_reader_click_", ext, "log", "default_reader")
        } else {
            val action = "default_reader_clear_reset_" + ext +"_"+ packageName
            AnalyticsTracker.logAction("default_reader_clear", action)
        }
    }
}
