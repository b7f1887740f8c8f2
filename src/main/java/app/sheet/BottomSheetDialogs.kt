/*
 * A bottom sheet that explains a removal tip and offers neutral, negative and positive buttons.
 * isAllowed picks the layout, and the FilterRemoveTip case picks the title text.
 * BottomSheetDialogsFactory builds the sheet and calls showDialog. Factory, and the companion
 * helper that delegates to it, only build it. Button taps, dismiss and cancel go to dispatcher
 * objects that receive this sheet and a fixed integer.
 */
package app.sheet

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.fragment.CheckAllRunnable
import app.home.DismissDispatcher
import app.signature.ui.SignatureCancelListener
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class BottomSheetDialogs(
    activity: Activity,
    private val isAllowed: Boolean,
    private val filterRemoveTip: FilterRemoveTip,
    val listener: BottomSheetListener? = null
) :
    BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {
    var isShown = false
    override fun getLayoutId(): Int {
        return when (isAllowed) {
            true -> R.layout.dialog_track_remove
            false -> R.layout.dialog_track_remove_free
        }
    }

    override fun onPrepare() {
    }

    override fun bindViews() {
        findViewById<TextView>(R.id.tv_title)?.let {
            when (filterRemoveTip) {
                is FilterRemoveTip.MultipleTip -> {
                    // With several numbers the plural string is used, joined by joinToString's
                    // default ", " separator, so [2, 5] becomes "2, 5". Exactly one number uses
                    // the singular string with that number. An empty vararg reaches first(), which
                    // throws NoSuchElementException.
                    val string = if (filterRemoveTip.numbersInx.size > 1) {
                        context.resources.getString(
                            R.string.apply_aspect_ratio_recommend_desc2_plural,
                            filterRemoveTip.numbersInx.joinToString()
                        )
                    } else {
                        context.resources.getString(
                            R.string.apply_aspect_ratio_recommend_desc2_singular,
                            filterRemoveTip.numbersInx.first().toString()
                        )
                    }
                    it.text =
                        string
                }

                is FilterRemoveTip.SingleTip -> {
                    // SingleTip fills its placeholder with the count as text, for example count 3
                    // gives "3".
                    it.text = context.resources.getString(
                        R.string.apply_aspect_ratio_recommend_desc3,
                        filterRemoveTip.count.toString()
                    )
                }

                is FilterRemoveTip.NoneTip -> {
                    it.text = context.resources.getString(R.string.apply_aspect_ratio_recommend_desc1)
                }
            }
        }
        findViewById<View>(R.id.tv_neutral)?.setOnClickListener(
            ClickDispatcher(this, 16)
        )
        findViewById<View>(R.id.tv_negative)?.setOnClickListener(
            ClickDispatcher2(this, 18)
        )
        findViewById<View>(R.id.tv_positive)?.setOnClickListener(CheckAllRunnable(this, 17))
        setOnDismissListener(DismissDispatcher(this, 4))
        setOnCancelListener(SignatureCancelListener(this, 3))
    }

    override fun onStart() {
        super.onStart()
        // Only outside taps are turned off here; this class does not change back-press cancelling.
        setCanceledOnTouchOutside(false)
    }

    interface BottomSheetListener {
        fun onKeep()
        fun onRemove()
        fun onCancel()

        /** The sheet has closed, whichever way; nothing more to do unless a listener says so. */
        fun onDismiss() {}
    }

    object BottomSheetDialogsFactory {
        fun create(
            activity: Activity,
            isAllowed: Boolean,
            filterRemoveTip: FilterRemoveTip,
            listener: BottomSheetListener? = null
        ): BottomSheetDialogs {
            // The sheet is built and shown at once, and the caller gets back a reference to the
            // sheet that is already showing.
            val ratioRecommendDialog =
                BottomSheetDialogs(activity, isAllowed, filterRemoveTip, listener)
            ratioRecommendDialog.showDialog()
            return ratioRecommendDialog
        }
    }

    /** Builds the sheet without showing it, so the caller can keep it before [show]. */
    object Factory {
        /**
         * The hasError argument becomes isAllowed, so it chooses between dialog_track_remove and
         * dialog_track_remove_free.
         */
        fun create(
            activity: Activity,
            hasError: Boolean,
            filterRemoveTip: FilterRemoveTip,
            dismissListener: BottomSheetListener? = null
        ): BottomSheetDialogs = BottomSheetDialogs(activity, hasError, filterRemoveTip, dismissListener)
    }

    /**
     * The fragmentManager Boolean of showWithCustomTipAndGetDialog is passed through as isAllowed,
     * so it picks the layout just as Factory's hasError does.
     */
    companion object {
        const val INITIAL_VALUE = 0

        /** The sheet with [removeTip] as its title, not shown yet: the caller shows it. */
        @JvmStatic
        fun showWithCustomTipAndGetDialog(
            context: Activity,
            fragmentManager: Boolean,
            removeTip: FilterRemoveTip,
            dismissListener: BottomSheetListener? = null
        ): BottomSheetDialogs = Factory.create(context, fragmentManager, removeTip, dismissListener)
    }
}
