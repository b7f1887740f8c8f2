package app.dispatch6

import app.ocr.OcrLoadingDialog
import ocr.OcrProgressDialog

/**
 * A Runnable posted to run after the current message: [kind] picks what it does to [target].
 * Kind 6 starts the loading animation of an [OcrLoadingDialog] once its views are bound (its
 * onDismiss drops this post and cancels the animation). Kind 4 closes the OCR progress dialog
 * once its result is shown (BaseOcrActivity.setLoadingVisible). The other kinds callers post (12
 * on a text-edit DocumentView, 13 from DeleteCharTask, 23 on a guide page holder) are not written:
 * their callers do not say what they do, so they do nothing.
 */
class DelayedRunnable(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            4 -> (target as OcrProgressDialog).dismiss()
            6 -> (target as OcrLoadingDialog).loadingView?.playAnimation()
        }
    }
}
