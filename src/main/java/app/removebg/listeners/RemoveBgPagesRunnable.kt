/*
 * Runs one UI step on the multi-page erase screen, with mode choosing which. Modes 0 and 1 set the
 * erase tip's bottom margin to zero or dp_15, and mode 2 moves the pager to item 1 and back to 0.
 * Any other value completes the progress dialog, sets result code 310 and finishes.
 */
package app.removebg.listeners

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity

class RemoveBgPagesRunnable(
    private val activity: RemoveBgPagesActivity,
    private val mode: Int,
) : Runnable {

    override fun run(): Unit = with(activity) {
        when (mode) {
            0 -> {
                llEraseTip?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    this.bottomMargin = 0
                }
            }

            1 -> {
                llEraseTip?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    this.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_15)
                }
            }

            2 -> {
                // Jump to page 1 and back to page 0 without animation
                viewPager?.setCurrentItem(1, false)
                // Neither call animates, and the pager ends on item 0 whatever item it started on.
                viewPager?.setCurrentItem(0, false)
            }

            else -> {
                progressDialog?.completeProgress()
                // The result is set before finish so that the caller receives it.
                setResult(310)
                finish()
            }
        }
    }
}
