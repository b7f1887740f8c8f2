/*
 * A bottom sheet whose layout depends on isAiMode and whose title depends on mode. Modes 2 and 3
 * have their own messages, while mode 1 and every other value share list_summary_dec1. Mode 3
 * joins three labels with a separator chosen by language and inserts the result into
 * too_large_msg. Two buttons and a cancel listener are handed to dispatcher objects with this
 * sheet and fixed integers. ListSummaryDialogFactory shows the sheet as it builds it.
 */
package app.sheet

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.ai.dialog.AiDialogCancelListener
import app.anim.ClickDispatcher
import app.anim.TaggedClickListener
import app.fileutil.LanguageUtil
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ListSummaryDialog(
    activity: FragmentActivity,
    private val mode: Int,
    private val isAiMode: Boolean,
    val listener: ListSummaryListener? = null
) : BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {

    override fun getLayoutId(): Int {
        return if (isAiMode) R.layout.dialog_export_list_summary else R.layout.dialog_list_summary
    }

    override fun onPrepare() {
    }

    override fun bindViews() {
        val tvDesc = findViewById<AppCompatTextView>(R.id.tv_title)
        tvDesc?.let {
            tvDesc.text = when (mode) {
                1 -> {
                    context.getString(R.string.list_summary_dec1)
                }
                2 -> {
                    context.getString(R.string.list_too_large_msg)
                }
                3 -> {
                    // The order of the three strings fixes the order in which they appear in the
                    // message.
                    val mutableListOf = listOf(
                        context.getString(R.string.enhance_text),
                        context.getString(R.string.flag1000_desc2),
                        context.getString(R.string.batch)
                    )
                    // The separator is chosen by the app's language code. The default gives
                    // "a,b,c" with no space; Arabic puts a space before the Arabic comma (U+060C);
                    // Japanese and Chinese use the ideographic comma (U+3001), Thai a space.
                    val listString = when (LanguageUtil.getLanguage2(context)) {
                        "ar" -> mutableListOf.joinToString(" \u060c")
                        "ja" -> mutableListOf.joinToString("\u3001")
                        "th" -> mutableListOf.joinToString(" ")
                        "zh" -> mutableListOf.joinToString("\u3001")
                        else -> mutableListOf.joinToString(",")
                    }
                    // The joined string fills the placeholder of too_large_msg. getLanguage2 is
                    // matched exactly against these codes, so a value such as "zh-CN" would fall
                    // to the plain comma.
                    context.getString(R.string.too_large_msg, listString)
                }
                else -> {
                    context.getString(R.string.list_summary_dec1)
                }
            }
        }
        findViewById<View>(R.id.tv_apply_all)?.setOnClickListener(
            TaggedClickListener(
                this@ListSummaryDialog,
                26
            )
        )
        findViewById<View>(R.id.tv_apply_current)?.setOnClickListener(
            ClickDispatcher(
                this@ListSummaryDialog,
                16
            )
        )
        setOnCancelListener(AiDialogCancelListener(this, 1))
    }

    object ListSummaryDialogFactory {
        fun create(
            activity: FragmentActivity,
            mode: Int,
            isAiMode: Boolean,
            listener: ListSummaryListener? = null
        ): ListSummaryDialog {
            val listSummaryDialog = ListSummaryDialog(activity, mode, isAiMode, listener)
            // The sheet is shown before it is returned, unlike with Factory.create.
            listSummaryDialog.showDialog()
            return listSummaryDialog
        }
    }

    /** Builds the sheet without showing it, so the caller shows it. */
    object Factory {
        /**
         * requestAction becomes mode and isDownloadDocument becomes isAiMode, so passing true
         * picks dialog_export_list_summary.
         */
        fun create(
            context: FragmentActivity,
            requestAction: Int,
            isDownloadDocument: Boolean,
            actionCallback: ListSummaryListener? = null
        ): ListSummaryDialog = ListSummaryDialog(context, requestAction, isDownloadDocument, actionCallback)
    }

    interface ListSummaryListener {
        fun onCancel()

        fun onConfirm()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
