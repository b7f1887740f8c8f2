/*
 * Dialog shown during OCR work that picks one of two layouts by useAltLayout. The user cannot
 * cancel it with back or an outside touch, and a cancel made in code goes to a
 * DialogCancelListener built with this dialog and mode 4. owner is a mutable field kept apart from
 * the activity passed to the base class, and ocrActivity narrows it to OCRActivity or null.
 */
package ocr

import app.base2.BaseAppDialog
import app.listeners.DialogCancelListener
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.R

class OcrProgressDialog(
    activity: BaseOcrActivity,
    owner: BaseOcrActivity?,
    val useAltLayout: Boolean,
) : BaseAppDialog(activity) {
    interface DismissCallback {
        fun onDismiss2()
    }

    var owner: BaseOcrActivity? = owner

    /** The OCR result screen the dialog works for, when its owner is one. */
    fun ocrActivity(): OCRActivity? = owner as? OCRActivity

    override fun getLayoutId(): Int {
        val LAYOUT_ALT = R.layout.dialog_ocr_cancel
        val LAYOUT_DEFAULT = R.layout.dialog_ocr_pdf
        return if (this.useAltLayout) LAYOUT_ALT else LAYOUT_DEFAULT
    }

    override fun initViews() {
        // Nothing to initialize
    }

    override fun bindListeners() {
        // With cancelable off, the cancel listener runs only if cancel() is called in code.
        setCancelable(false)
        setOnCancelListener(DialogCancelListener(this, 4))
    }
}
