/*
 * Dispatches a click by kind to one of several dialogs or a holder, first casting target to the
 * type that kind expects, so a mismatched kind and owner throws ClassCastException. Kind 3 and the
 * fallback both log a sub_recall event built from the owner's recallSource.
 */
package ui.dialog2

import android.view.View
import app.analytics.AnalyticsTracker
import paywall.BasePaywallActivity
import ui.dialog3.BaseHolder
import ui.dialog3.IconActionDialog
import ui.dialog3.RecallOfferDialog
import ui.dialog3.SimpleBottomSheetDialog

class ViewClickAction(
    private val target: View.OnCreateContextMenuListener,
    private val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(view: Any) {
        val owner = target
        when (kind) {
            0 -> {
                AnalyticsTracker.logAction(
                    "guide_erase",
                    "erase_animation_ok_erase"
                )
                val listener = (owner as EraseAnimationDialog).listener
                owner.confirmed = true
                owner.dismiss()
            }

            1 -> {
                // The clicked item must be a View here, since it is passed on to dismissOnClick.
                SimpleBottomSheetDialog.dismissOnClick(owner as SimpleBottomSheetDialog, view as View)
            }

            2 -> {
                val dialog = owner as IconActionDialog
                val subscriptionDialogListener = dialog.actionListener
                if (subscriptionDialogListener != null) {
                    subscriptionDialogListener.onIconClick()
                }
            }

            3 -> {
                val dialog =
                    owner as RecallOfferDialog
                val activity = dialog.paywallActivity
                // With no paywall activity, the purchase is skipped but the click is still logged;
                // otherwise the activity is flagged as a recall and told its purchase was
                // dismissed before the trial purchase starts.
                if (activity != null) {
                    activity.isRecall = true
                    activity.onPurchaseDismissed()
                    BasePaywallActivity.startPurchase(activity, "yearlyfreetrial30d")
                }
                AnalyticsTracker.logAction(
                    "sub_recall",
                    "recall_click_${dialog.recallSource}"
                )
            }

            else -> {
                val holder = owner as BaseHolder
                AnalyticsTracker.logAction(
                    "sub_recall",
                    "recall_click_${holder.recallSource}"
                )
            }
        }
    }
}
