/*
 * Bottom sheet that asks the user to confirm a delete. Cancel only dismisses, while confirm calls
 * the optional listener and then dismisses. The title and body come from a pair of string
 * resources picked by the DeleteType. A non-empty custom message then replaces the body. The
 * Factory companion builds and shows the dialog, and showDefault passes a null message with Plain
 * as the default type.
 */
package app.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Bottom sheet asking the user to confirm a delete; the copy depends on [DeleteType].
 */
class DeleteConfirmDialog(
    activity: Activity,
    private val message: String?,
    val listener: ConfirmListener?,
    private val deleteType: DeleteType,
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    /** Invoked when the user confirms deletion. */
    interface ConfirmListener {
        /** Confirm the delete action. */
        fun onConfirm()
    }

    override val layoutRes: Int
        get() = R.layout.dialog_delete_confirm

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.dialog_btn_confirm)?.setOnClickListener {
            // The listener is nullable, so confirming with no listener just closes the sheet.
            listener?.onConfirm()
            dismiss()
        }

        // If either text view is missing, bindViews returns here after the buttons are already
        // wired, so neither the typed copy nor the custom message is applied.
        val title = findViewById<AppCompatTextView>(R.id.dialog_tv_title) ?: return

        val content =
            findViewById<AppCompatTextView>(R.id.dialog_tv_message) ?: return

        // Each DeleteType variant selects its own title and message pair; for example, Warning
        // sets delete_warning_title and delete_warning_message.
        when (deleteType) {
            is DeleteType.Warning -> {
                title.text = context.getString(R.string.delete_warning_title)
                content.text = context.getString(R.string.delete_warning_message)
            }
            is DeleteType.Alternate -> {
                title.text = context.getString(R.string.delete_alternate_title)
                content.text = context.getString(R.string.delete_alternate_message)
            }
            is DeleteType.Plain -> {
                title.text = context.getString(R.string.delete_plain_title)
                content.text = context.getString(R.string.delete_plain_message)
            }
        }

        // This runs after the when so that a non-empty message overrides the variant's body text
        // on the same dialog_tv_message view. A null or empty message keeps the resource text.
        message?.takeIf { it.isNotEmpty() }?.let { msg ->
            findViewById<TextView>(R.id.dialog_tv_message)?.text = msg
        }
    }

    // ─── Factory ─────────────────────────────────────────────────────────────

    companion object Factory {

        /**
         * @param activity Host activity.
         * @param message Optional body text.
         * @param listener Confirm callback.
         * @param deleteType Which copy variant to show.
         */
        fun show(
            activity: Activity,
            message: String?,
            listener: ConfirmListener?,
            deleteType: DeleteType,
        ): DeleteConfirmDialog =
            DeleteConfirmDialog(activity, message, listener, deleteType).also { it.showDialog() }

        /** Uses default [DeleteType.Plain] copy and null custom message. */
        fun showDefault(
            activity: Activity,
            listener: ConfirmListener?,
            deleteType: DeleteType = DeleteType.Plain,
        ): DeleteConfirmDialog = show(activity, null, listener, deleteType)
    }
}
