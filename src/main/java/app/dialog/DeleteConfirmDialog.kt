package app.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Bottom sheet asking the user to confirm a delete; the copy depends on [DeleteType].
 */
class DeleteConfirmDialog(
    activity: Activity,
    private val message: String?,
    val listener: ConfirmListener?,
    private val deleteType: DeleteType,
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    /** Invoked when the user confirms deletion. */
    interface ConfirmListener {
        /** Confirm the delete action. */
        fun onConfirm()
    }

    override val layoutRes: Int
        get() = 2131558713

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(2131363638)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(2131363636)?.setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }

        message?.takeIf { it.isNotEmpty() }?.let { msg ->
            findViewById<TextView>(2131363747)?.text = msg
        }

        val title = findViewById<AppCompatTextView>(2131364068) ?: return

        val content =
            findViewById<AppCompatTextView>(2131363747) ?: return

        when (deleteType) {
            is DeleteType.Warning -> {
                title.text = context.getString(2131886385)
                content.text = context.getString(2131886378)
            }
            is DeleteType.Alternate -> {
                title.text = context.getString(2131886380)
                content.text = context.getString(2131886379)
            }
            is DeleteType.Plain -> {
                title.text = context.getString(2131886383)
                content.text = context.getString(2131886382)
            }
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
