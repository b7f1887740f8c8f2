/*
 * A retry bottom sheet whose title and description come from errorType's ordinal. Ordinals 13 and
 * 14 get their own texts, 14 also inserting the batch label, and every other ordinal gets a
 * generic one. count is inserted into the description as text. The two buttons go to
 * ClickDispatcher2 and CheckAllRunnable with this sheet and fixed integers, and cancelling goes to
 * a CheckRecordContinuation.
 */
package app.sheet

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.filter.FilterType
import app.fragment.CheckAllRunnable
import app.ui.dispatch.ClickDispatcher2
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ErrorRetryDialog(
    activity: Activity,
    private val errorType: FilterType,
    private val count: Int,
    val listener: ErrorRetryListener? = null
) : BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {

    override fun getLayoutId() = R.layout.dialog_error_retry

    override fun onPrepare() {
    }

    override fun bindViews() {
        //获取弹框文本
        val tvTitle = findViewById<TextView>(R.id.tv_desc)
        tvTitle?.let {
            when (errorType.ordinal) {
                13 -> it.text = context.getString(R.string.enhance_text_failed)
                14 -> it.text = context.getString(
                    R.string.enhance_text_batch_failed,
                    context.getString(R.string.batch)
                )
                else -> it.text = context.getString(R.string.enhance_failed)
            }
        }
        val tvDesc = findViewById<TextView>(R.id.tv_tips)
        tvDesc?.let {
            when (errorType.ordinal) {
                // With ordinal 13 and count 4, the enhancing_image_failed placeholder receives
                // "4". For ordinal 14 the batch label fills the first placeholder and the count
                // the second.
                13 -> it.text =
                    context.getString(R.string.enhancing_image_failed, count.toString())
                14 -> it.text = context.getString(
                    R.string.enhancing_image_batch_failed,
                    context.getString(R.string.batch),
                    count.toString()
                )
                else -> it.text =
                    context.getString(R.string.enhancing_failed, count.toString())
            }
        }
        // tv_positive is held as tv_buy and tv_negative as tv_try_again; the click wiring follows
        // the view ids, not these names.
        val tv_buy = findViewById<View>(R.id.tv_positive)
        tv_buy?.setOnClickListener(
            ClickDispatcher2(
                this,
                17
            )
        )
        val tv_try_again = findViewById<View>(R.id.tv_negative)
        tv_try_again?.setOnClickListener(CheckAllRunnable(this, 16))
        setOnCancelListener(CheckRecordContinuation())
    }

    interface ErrorRetryListener {
        fun onRetry()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
