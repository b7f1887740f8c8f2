/*
 * Lays out the progress panel of a BaseEraseActivity when run. Mode 0 also refreshes the panels
 * and shows the loading view, the close button and a loading Lottie animation. Any other mode
 * shows only the progress panel and hides the close button and animation, leaving llLoading as it
 * was. Views are reached through safe calls, so an absent view is skipped.
 */
package app.removebg.listeners

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgMode

class RemoveBgLayoutRunnable(val activity: BaseEraseActivity, val mode: Int) : Runnable {
    override fun run() {
        val i = this.mode
        val baseEraseActivity = this.activity
        when (i) {
            // Shows the progress panel with the loading animation
            0 -> {
                baseEraseActivity.refreshPanelVisibility(false, true)
                // Bottom padding follows the erase mode: AutoRemoveMode gets dimen_18 and every
                // other mode dimen_43, while the top padding comes from dimen_0 in both branches.
                val paddingBottomPx = if (baseEraseActivity.getEraseMode() == RemoveBgMode.AutoRemoveMode)
                                            baseEraseActivity.getResources().getDimensionPixelSize(R.dimen.renewal_dimen_18)
                                        else
                                            baseEraseActivity.getResources().getDimensionPixelSize(R.dimen.renewal_dimen_43)
                baseEraseActivity.llProgress?.setPadding(0, baseEraseActivity.getResources().getDimensionPixelSize(R.dimen.renewal_dimen_0), 0, paddingBottomPx)
                baseEraseActivity.llLoading?.setVisibility(0)
                baseEraseActivity.llProgress?.setVisibility(0)
                baseEraseActivity.ivHandWritingClose?.setVisibility(0)
                baseEraseActivity.lottieSuccess?.setVisibility(0)
                // The animation is loaded from the named asset before playback, so it replaces
                // whatever the view held.
                baseEraseActivity.lottieSuccess?.setAnimation("remove_loading.json")
                baseEraseActivity.lottieSuccess?.playAnimation()
            }
            // Shows the progress panel without the loading animation
            else -> {
                val paddingBottomPx = if (baseEraseActivity.getEraseMode() == RemoveBgMode.AutoRemoveMode)
                        baseEraseActivity.getResources().getDimensionPixelSize(R.dimen.renewal_dimen_18)
                    else
                        baseEraseActivity.getResources().getDimensionPixelSize(R.dimen.renewal_dimen_43)
                baseEraseActivity.llProgress?.setPadding(0, baseEraseActivity.getResources().getDimensionPixelSize(R.dimen.renewal_dimen_0), 0, paddingBottomPx)
                baseEraseActivity.llProgress?.setVisibility(0)
                baseEraseActivity.ivHandWritingClose?.setVisibility(8)
                baseEraseActivity.lottieSuccess?.setVisibility(8)
            }
        }
    }
}
