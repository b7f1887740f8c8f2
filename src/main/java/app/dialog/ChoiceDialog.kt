package app.dialog

import android.view.View
import app.anim.TaggedClickListener
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Bottom sheet with two actions reported through [ChoiceListener].
 */
class ChoiceDialog(
    activity: BaseAppActivity,
    val listener: ChoiceListener,
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    /**
     * Callback for the two actions of the sheet.
     */
    interface ChoiceListener : ResultCallback {
        fun onPositive()

        fun onNegative()
    }

    override val layoutRes: Int
        get() = 2131558719

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(2131363638)?.setOnClickListener(TaggedClickListener(this, 19))

        findViewById<View>(2131363636)?.setOnClickListener {
            listener.onNegative()
            dismiss()
        }

        setOnDismissListener {
            listener.onResult(false)
        }

        listener.onResult(true)
    }

    // ─── Factory ─────────────────────────────────────────────────────────────

    companion object ChoiceLauncher {
        /** Build an instance and present it. */
        fun show(activity: BaseAppActivity, listener: ChoiceListener): ChoiceDialog =
            ChoiceDialog(activity, listener).also { it.showDialog() }
    }
}
