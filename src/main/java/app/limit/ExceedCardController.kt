/*
 * Controls the scan-limit-exceeded card inside rootView. At construction it wires the upgrade and
 * close buttons and hides the card unless FileDataRepo reports the scan limit reached. refresh
 * re-checks the state: premium hides the card, while a reached limit without premium shows it. If
 * neither holds, the current visibility is left as it is.
 */
package app.limit

import android.view.View
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.R

class ExceedCardController(
    private val context: BaseAppActivity,
    var rootView: View?,
    private val label: String
) {
    private val upgradeButton: View?
    private val dismissButton: View?

    private var exceedShown = false

    /** The source the upgrade screen is opened with. */
    val placement: String get() = "exceed_$label"

    val activity: BaseAppActivity get() = context

    init {
        upgradeButton = rootView?.findViewById(R.id.btn_exceed_upgrade)
        dismissButton = rootView?.findViewById(R.id.btn_exceed_close)
        upgradeButton?.setOnClickListener {
            AnalyticsTracker.logAction("exceed","exceed_upgrade_click")
            PremiumScreenActivity.display(context,"exceed_$label")
        }
        dismissButton?.setOnClickListener {
            AnalyticsTracker.logAction("exceed","exceed_close_click")
            rootView?.visibility = View.GONE
        }
        if(!FileDataRepo.getInstance(context).isScanLimitReached(context)) {
            rootView?.visibility = View.GONE
        }
    }

    fun refresh() {
        if(PremiumState.premiumUnlocked || !FileDataRepo.getInstance(context).isScanLimitReached(context)) {
            if(PremiumState.premiumUnlocked){
                rootView?.visibility = View.GONE
            }
        }else{
            // Logs the show event only on the first switch from GONE to visible for this
            // controller instance; later reappearances, such as after the close button, are not
            // logged again.
            if(rootView?.visibility == View.GONE && !exceedShown){
                exceedShown = true
                AnalyticsTracker.logAction("exceed", "exceed_card_show")
            }
            rootView?.visibility = View.VISIBLE
        }
    }

}
