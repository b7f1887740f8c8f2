/*
 * Bottom sheet offering four signature actions: initView looks up each action row in the
 * dialog_sign_actions layout and registers a throttled click handler built from this dialog and a
 * numeric code, then sets a dismiss listener. initData does nothing.
 */
package app.signdialog

import android.view.View
import app.compat.ViewUtils
import app.ui.actions.ClickHandler
import app.ui.click.ClickActionHandler
import app.ui.click.ClickActionListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity

class SignDialog(val activity: BaseSignatureActivity, val callbacks: BaseSignatureActivity, val legacyMode: Boolean) :
    BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_sign_actions
    }

    override fun initView() {
        // The ?. skips a row the layout lacks, so that row's handler is simply not installed.
        findViewById<View>(R.id.ll_check)?.run {
            ViewUtils.setThrottledClickListener(this, 600L, ClickHandler(this@SignDialog, 11))
        }
        findViewById<View>(R.id.ll_share)?.run {
            // Uses the ClickHandler from app.fragment, not the imported one from app.ui.actions.
            ViewUtils.setThrottledClickListener(this, 600L, app.fragment.ClickHandler(this@SignDialog, 5))
        }
        findViewById<View>(R.id.ll_up_pdf)?.run {
            ViewUtils.setThrottledClickListener(this, 600L, ClickActionListener(this@SignDialog, 13))
        }
        findViewById<View>(R.id.ll_msg)?.run {
            ViewUtils.setThrottledClickListener(this, 600L, ClickActionHandler(this@SignDialog, 7))
        }
        setOnDismissListener(CheckAllPdfsContinuation())
    }

    override fun initData() {}

    companion object {
        const val DEFAULT_CODE = 0
    }
}
