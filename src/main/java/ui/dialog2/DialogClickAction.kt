/*
 * Turns a click into an action chosen by kind, first casting target to the type that kind expects;
 * pairing a kind with the wrong owner type throws ClassCastException. Kind 0 confirms a
 * BottomSheetPromptDialog, kind 1 runs a subscription purchase from a SubscriptionPagerDialog, and
 * any kind other than 0, 1 or 2 retries from a FailAskDialog.
 */
package ui.dialog2

import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.iap.IapRepo
import app.jobs.FailAskRetryTask
import app.restore.FailAskDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import ui.dialog3.BaseHolder
import ui.dialog3.SubscriptionPagerDialog

class DialogClickAction(
    private val target: Any,
    private val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(p1: Any) {
        val owner = target
        when (kind) {
            0 -> {
                val dialog = owner as BottomSheetPromptDialog
                dialog.listener?.onConfirm()
            }

            1 -> {
                val dialog = owner as SubscriptionPagerDialog
                // With no activity attached, the click is ignored.
                val ctx = dialog.activity ?: return

                AnalyticsTracker.logAction(
                    "sub_animation",
                    "sub_animation_click"
                )

                // The pager becomes non-cancelable before any check below, and each early exit
                // leaves it that way, calling onCloseAnimation instead.
                dialog.dialog?.setCancelable(false)

                val repository = IapRepo.getInstance(ctx)

                // productId here and offerId below follow the same rule, the trial offer when
                // hasPremiumOffer reports it and the basic one otherwise, so they hold the same
                // id.
                val productId = if (repository.hasPremiumOffer("yearlyfreetrial")) "yearlyfreetrial" else "yearlybasic"
                // When shouldShowPurchase(true) returns true, the close animation runs and no
                // purchase starts.
                if (IapRepo.getInstance(ctx).shouldShowPurchase(true)) {
                    dialog.onCloseAnimation()
                    return
                }

                val offerId = if (IapRepo.getInstance(ctx).hasPremiumOffer("yearlyfreetrial")) "yearlyfreetrial" else "yearlybasic"
                // Plan type 1 must carry the chosen offer, or the dialog closes; the same plan
                // type is passed to launchPurchaseFlow.
                val hasOffer = IapRepo.getInstance(ctx).hasOffer(1, offerId)
                if (!hasOffer) {
                    dialog.onCloseAnimation()
                    return
                }

                // A purchase starts only in regions RemoteConfig reports as supported; elsewhere
                // the dialog closes.
                val subSupport = RemoteConfig.getInstance().isSupportSubscriptionRegion(ctx)
                if (subSupport) {
                    val autoLogEnabled = RemoteConfig.getInstance().facebookLogFlag != "0"
                    try {
                        // A failure here is logged and the purchase still goes ahead.
                        com.facebook.e_2.l(autoLogEnabled)
                    } catch (e: Exception) {
                        ErrorLogger.logException("isalsme", e)
                    }

                    // The advertising id is read from preferences once and then cached
                    val settings = AppSettings.get(ctx)
                    if (settings.adGaid == null) {
                        settings.adGaid = PrefsManager.get(settings.context).getString("ps_ajsadid", "")
                    }
                    val s = settings.adGaid!!
                    // autoSave is true unless newUserAuto is exactly "0".
                    IapRepo.getInstance(ctx).launchPurchaseFlow(
                        activity = ctx,
                        planType = 1,
                        offerTag = productId,
                        isLegacy = false,
                        eventName = s,
                        autoSave = RemoteConfig.getInstance().newUserAuto != "0"
                    )
                } else {
                    dialog.onCloseAnimation()
                }
            }

            2 -> {
                val holder = owner as BaseHolder
            }

            else -> {
                val dialog = owner as FailAskDialog
                val mainActivity = dialog.listener.activity
                // The retry task is started on the IO dispatcher before the dialog is dismissed
                // and the click is logged.
                mainActivity.launch(
                    Dispatchers.IO,
                    block = FailAskRetryTask(mainActivity, null)
                )
                dialog.dismiss()
                AnalyticsTracker.logAction(
                    "pdfcreate_fail_ask",
                    "FailAsk_click_yes"
                )
            }
        }
    }
}
