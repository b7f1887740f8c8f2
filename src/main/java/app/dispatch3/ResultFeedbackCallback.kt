package app.dispatch3

import android.content.DialogInterface
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity

/**
 * Hears the feedback sheet that the result screen's rate prompt opened close, and closes that
 * rate prompt with it.
 */
class ResultFeedbackCallback(val activity: ResultActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.dismissRate(null)
    }
}
