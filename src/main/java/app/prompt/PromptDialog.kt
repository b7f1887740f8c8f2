package app.prompt

import app.base2.BaseAppActivity
import app.dialog.ChoiceDialog
import app.filter.ExitConfirmListener
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

/**
 * The filter screen's leave prompt: a choice sheet over [activity] that asks before the pages being
 * made are dropped. Its confirm runs [ExitConfirmListener] on [screen] (the document is cleared and
 * the screen closes with 8955); the other action keeps the screen as it is.
 */
class PromptDialog(private val activity: BaseAppActivity, private val screen: FilterActivity) {

    private var dialog: ChoiceDialog? = null

    /** Builds the sheet, so that [show] only has to put it up. */
    fun prepare() {
        dialog = ChoiceDialog(activity, ExitConfirmListener(screen))
    }

    fun show() {
        dialog?.showDialog()
    }
}
