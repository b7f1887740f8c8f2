/*
 * Bottom sheet that shows a notice text and reports onConfirm to its listener whether the user
 * taps either button or cancels the sheet.
 */
package app.dialog3

import android.app.Activity
import android.view.View
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class NoticeDialog(val activity: Activity, val listener: NoticeListener) :
    BaseAppBottomSheetDialog(activity, R.style.BaseDialog) {

    interface NoticeListener {
        fun onConfirm()
    }

    override fun getLayoutResId(): Int {
        return R.layout.noties_layout
    }

    override fun onWindowReady() {
    }

    override fun detachLayoutListener() {
        findViewById<View>(R.id.tapHereTick)?.setOnClickListener {
            listener.onConfirm()
            dismiss()
        }
        findViewById<View>(R.id.tapHereGotIt)?.setOnClickListener {
            listener.onConfirm()
            dismiss()
        }
        findViewById<TextView?>(R.id.tapHereText2)?.apply {
            text = activity.getString(R.string.toche_message)
        }
        // Cancelling covers the back button and taps outside the sheet. dismiss() does not fire
        // this listener, so a button tap reports onConfirm only once.
        setOnCancelListener {
            listener.onConfirm()
        }

    }
}
