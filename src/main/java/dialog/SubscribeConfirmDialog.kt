package dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ai.dialog.BaseDialogFragment
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks the user to confirm a plan before its purchase starts (the "_B" design of the offer
 * pages): OK closes the dialog and runs [onConfirm], cancel only closes it. [fromType] names the
 * page that asked.
 */
class SubscribeConfirmDialog(private val onConfirm: () -> Unit = {}) : BaseDialogFragment() {

    private var fromType = 0

    fun setFromType(type: Int) {
        fromType = type
    }

    fun setRequestCode(code: Int) = setFromType(code)

    override fun getLayoutResId(): Int = R.layout.dialog_confirm

    override fun initViews(view: View, activity: FragmentActivity) {
        view.findViewById<View>(R.id.confirm_tv_ok).setOnClickListener {
            dismissSafely()
            onConfirm()
        }
        view.findViewById<View>(R.id.confirm_tv_cancel).setOnClickListener { dismissSafely() }
    }
}
