package app.reader.tasks

import app.dialog7.SaveLoadingDialog
import com.google.android.spw.wp.control.PrintWord
import ui.dialog3.SubscriptionPagerDialog

/**
 * A UI step posted to a handler, chosen by [kind]. 3: the save loading dialog has switched to its
 * saving state, so its save runs. 13: the subscription dialog's pager moves on to its next feature
 * page, plays that page's animation and comes back after the page's duration. 15: PrintWord is
 * about to save its edits, so the selection's action bar and the keyboard go away first.
 */
class UiTaskRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (target as SaveLoadingDialog).saveAction?.run()
            13 -> {
                val dialog = target as SubscriptionPagerDialog
                val pager = dialog.viewPager ?: return
                val pages = dialog.pages
                if (pages.isEmpty()) return
                pages.getOrNull(dialog.pageIndex)?.animationView?.pauseAnimation()
                // After the last page the pager jumps back to the first one without scrolling.
                dialog.pageIndex = (dialog.pageIndex + 1) % pages.size
                pager.setCurrentItem(dialog.pageIndex, dialog.pageIndex != 0)
                pages[dialog.pageIndex].animationView.playAnimation()
                dialog.handler?.postDelayed(this, dialog.animationItems[dialog.pageIndex].durationMillis)
            }
            15 -> {
                val word = target as PrintWord
                val host = word.editorHost ?: return
                host.mainFrame.actionBar.hide()
                host.getReaderUi()?.hideKeyboard()
            }
        }
    }
}
