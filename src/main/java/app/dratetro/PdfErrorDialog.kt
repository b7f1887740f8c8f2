package app.dratetro

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.action.ActionClickListenerP
import app.base2.BaseAppDialog
import app.ui.dispatch.ClickDispatcher2
import zalrorio.scan.pdf.scanner.free.R

/**
 * Says why the Word converter could not be fetched ([message]) and offers to try again or to open
 * the network settings; both go through [listener].
 */
class PdfErrorDialog(
    activity: Activity,
    private val message: String,
    val listener: DialogDismisser?
) : BaseAppDialog(activity) {

    /** Told when the user asks to try again. */
    interface RetryListener {
        fun onRetry()
    }

    val retryListener: RetryListener? get() = listener

    /** Builds the dialog's views; call once before [show]. */
    fun build() = setUpDialog()

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.dialog_pdf_error

    override fun bindListeners() {
        findViewById<AppCompatTextView>(R.id.pdf_error_message).text = message
        findViewById<View>(R.id.pdf_error_retry).setOnClickListener(ClickDispatcher2(this, 28))
        findViewById<View>(R.id.pdf_error_settings).setOnClickListener { ActionClickListenerP(this, 14).invoke(it) }
    }
}
