/*
 * Asks for access to the picture folder and logs nothing when shown. It cannot be closed by the
 * back key or by an outside touch, so it ends only through its buttons or code calling dismiss.
 * tvSecond calls onPrimary and keeps the sheet up. tvNotNow dismisses and then calls onSecondary.
 * Every dismissal also reaches onDismiss.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class ReaderDialog(
    val activity: Activity,
    val listener: ReaderDialogListener
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_allow_read_pic_folder

    override fun logShow() {}

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            listener.onPrimary()
        }

        findViewById<View>(R.id.tvNotNow)?.setDelayedClickListener(600L) {
            dismiss()
            // Because the dismiss listener fires on this dismiss too, a Not Now tap produces both
            // onSecondary and onDismiss.
            listener.onSecondary()
        }

        // The description is set from code, replacing whatever text the layout holds.
        findViewById<AppCompatTextView>(R.id.tvDes)?.setText(activity.getString(R.string.txt_allow_gallery_des))

        setOnDismissListener {
            listener.onDismiss()
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    object Launcher {
        fun show(
            activity: Activity,
            listener: ReaderDialogListener
        ): ReaderDialog {
            val dialog = ReaderDialog(activity, listener)
            dialog.showDialog()
            return dialog
        }
    }

    interface ReaderDialogListener {
        fun onPrimary()
        fun onSecondary()
        fun onDismiss()
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
