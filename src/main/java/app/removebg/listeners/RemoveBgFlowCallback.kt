/*
 * Chooses by mode what an invoke does: mode 0 switches RemoveBgActivity to RemoveMode and shows
 * the remove guide, mode 1 logs the erase confirmation and calls confirmErase, and other modes
 * switch to DoodleMode. Each branch casts value to the view type it expects, and any other type
 * throws.
 */
package app.removebg.listeners

import app.analytics.AnalyticsTracker
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode

class RemoveBgFlowCallback(
    val activity: RemoveBgActivity,
    val mode: Int,
) : Function1<Any?, Unit> {
    override operator fun invoke(value: Any?) {
        when (this.mode) {
            0 -> {
                val group = value as ViewGroup;
                activity.switchMode(RemoveBgMode.RemoveMode);
                activity.showRemoveGuide(true);
            }

            1 -> {
                val textView = value as AppCompatTextView;
                AnalyticsTracker.logAction("corefeature_use", "feature_ok_erase");
                activity.confirmErase();
            }

            else -> {
                val viewGroup = value as ViewGroup;
                activity.switchMode(RemoveBgMode.DoodleMode);
            }
        }
    }
}
