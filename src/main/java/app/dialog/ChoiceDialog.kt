/*
 * Two-button bottom sheet that reports its visibility through ResultCallback.onResult: true once
 * its views are bound, false on any dismissal. The confirm button calls onNegative and then
 * dismisses. The cancel button's click goes to a TaggedClickListener built with this dialog and
 * tag 19. The ChoiceLauncher companion builds the dialog and shows it in one call.
 */
package app.dialog

import android.view.View
import app.anim.TaggedClickListener
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Bottom sheet with two actions reported through [ChoiceListener].
 */
class ChoiceDialog(
    activity: BaseAppActivity,
    val listener: ChoiceListener,
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    /**
     * Callback for the two actions of the sheet.
     */
    interface ChoiceListener : ResultCallback {
        fun onPositive()

        fun onNegative()
    }

    override val layoutRes: Int
        get() = R.layout.dialog_choice

    override fun onPrepareLayout() {}

    override fun bindViews() {
        // This button's click handling is delegated to TaggedClickListener, built with this dialog
        // and tag 19, rather than handled inline.
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener(TaggedClickListener(this, 19))

        findViewById<View>(R.id.dialog_btn_confirm)?.setOnClickListener {
            // The confirm button maps to onNegative, and the dismiss that follows also fires
            // onResult(false).
            listener.onNegative()
            dismiss()
        }

        setOnDismissListener {
            listener.onResult(false)
        }

        // This is reported after every listener is attached, so the false from any later dismissal
        // always pairs with this true.
        listener.onResult(true)
    }

    // ─── Factory ─────────────────────────────────────────────────────────────

    companion object ChoiceLauncher {
        /** Build an instance and present it. */
        fun show(activity: BaseAppActivity, listener: ChoiceListener): ChoiceDialog =
            ChoiceDialog(activity, listener).also { it.showDialog() }
    }
}
