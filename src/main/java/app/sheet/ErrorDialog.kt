/*
 * An error bottom sheet that cannot be cancelled. Its texts and button actions depend on
 * errorCount, on errorType's ordinal and on whether selectedItems is null or empty. When
 * errorCount is 8080 it shows one set of description, tips, upgrade and watch-ad texts. Any other
 * count gets a second set with a positive button and a skip button. Tips strings carry a <b>…</b>
 * pair: the tags are stripped and the enclosed text gets colour spans, plus an underline in the
 * 8080 branch.
 */
package app.sheet

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.filter.FilterType
import app.fragment.CheckAllRunnable
import app.signature.ui.SignatureCancelListener
import app.ui.click.ClickActionHandler2
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.ui.dispatch.DialogActionListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ErrorDialog(
    val activity: FragmentActivity,
    private val errorType: FilterType,
    private val errorCount: Int,
    private val isPremium: Boolean,
    val listener: ErrorDialogListener?,
    private val selectedItems: List<FilterType>?,
    val showRetry: Boolean
) : BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {
    /**
     * errorCount defaults to 0, so unless the caller passes 8080 the sheet takes the non-8080
     * branch.
     */
    object ErrorDialogFactory {
        fun create(
            activity: FragmentActivity,
            errorType: FilterType,
            errorCount: Int = 0,
            listener: ErrorDialogListener? = null,
            selectedItems: List<FilterType>? = null
        ): ErrorDialog {
            // isPremium is fixed to false here, so every factory-made sheet gets the dialog_error
            // layout and the dark tip colour.
            val errorDialog = ErrorDialog(
                activity, errorType, errorCount, false, listener, selectedItems, false
            )
            errorDialog.showDialog()
            return errorDialog
        }
    }

    override fun getLayoutId(): Int {
        // isPremium true selects dialog_error_free and false selects dialog_error; the same flag
        // later picks the tip colour.
        return when (isPremium) {
            true -> R.layout.dialog_error_free
            false -> R.layout.dialog_error
        }
    }

    override fun onPrepare() {
    }

    override fun bindViews() {
        // This is set during binding, so neither back-press nor outside taps cancel the sheet.
        setCancelable(false)
        val tvDesc = findViewById<AppCompatTextView>(R.id.tv_desc)
        val tvTips = findViewById<AppCompatTextView>(R.id.tv_tips)
        if (errorCount == 8080) {
            tvDesc?.text = activity.resources.getString(R.string.flag8080_desc)
            tvTips?.let {
                try {
                    // A non-empty selection takes precedence over errorType. Otherwise ordinals 13
                    // and 14 pick their own tips, and every other ordinal falls back to
                    // flag8081_tip.
                    val string = if (!selectedItems.isNullOrEmpty()) {
                        activity.resources.getString(R.string.flag8080_tip2)
                    } else {
                        when (errorType.ordinal) {
                            13 -> {
                                activity.resources.getString(R.string.flag8080_tip1)
                            }

                            14 -> {
                                activity.resources.getString(
                                    R.string.flag8080_tip3,
                                    activity.getString(R.string.batch)
                                )
                            }

                            else -> {
                                activity.resources.getString(R.string.flag8081_tip)
                            }
                        }
                    }
                    // The indices are taken in the tagged string. Removing "<b>" shifts the later
                    // text left by three, so endIndex - 3 is the end position in the plain text.
                    // In "ab<b>cd</b>e" the start is 2 and the end is 7, so the span covers "cd"
                    // at 2..4 of "abcde". If a tag is missing, indexOf gives -1 and setSpan
                    // throws; the catch logs it and the tips keep their layout text.
                    val startIndex: Int = string.indexOf("<b>")
                    val endIndex: Int = string.indexOf("</b>")
                    // takeUnless yields null when isPremium is true, so premium sheets get white
                    // and all others get #0A141B.
                    val foregroundColorSpan =
                        Color.parseColor("#0A141B").takeUnless { isPremium }//false-> black
                            ?: Color.WHITE

                    val withoutOpenTag = string.replace("<b>", "")
                    val plainText = withoutOpenTag.replace("</b>", "")
                    val mSpannableString = SpannableString(plainText)
                    mSpannableString.setSpan(
                        ForegroundColorSpan(foregroundColorSpan),
                        startIndex,
                        endIndex - 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    mSpannableString.setSpan(
                        UnderlineSpan(),
                        startIndex,
                        endIndex - 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    it.text = mSpannableString
                } catch (exception: Exception) {
                    ErrorLogger.log("pcaftat", exception)
                }
            }
            tvTips?.let {
                ViewUtils.setThrottledClick(
                    it,
                    600,
                    ClickActionHandler2(this, 28)
                )
            }
            // In this branch both button labels are set in code, replacing whatever text the
            // layout gives them.
            findViewById<AppCompatTextView>(R.id.tv_positive)?.apply {
                text = activity.getString(R.string.upgrade)
                setOnClickListener(
                    ClickDispatcher(
                        this@ErrorDialog,
                        15
                    )
                )
            }
            findViewById<AppCompatTextView>(R.id.tv_negative)?.apply {
                text = activity.getString(R.string.watch_ad_get_again)
                setOnClickListener(
                    ClickDispatcher2(
                        this@ErrorDialog,
                        16
                    )
                )
            }
        } else {
            // The precedence is the same as in the 8080 branch: a non-empty selection first, then
            // ordinals 13 and 14, then a fallback for every other ordinal.
            tvDesc?.text = if (!selectedItems.isNullOrEmpty()) {
                activity.getString(R.string.flag1080_desc2)
            } else {
                when (errorType.ordinal) {
                    13 -> activity.getString(R.string.flag1080_desc1)
                    14 -> {
                        activity.getString(R.string.flag1080_desc3, activity.getString(R.string.batch))
                    }
                    else -> {
                        activity.getString(R.string.flag1081_desc)
                    }
                }
            }
            tvTips?.let {
                try {
                    // For AI with no selection the tips are plain text with no span. Otherwise
                    // flag1081_tips is processed as above, but only coloured, not underlined.
                    if (errorType == FilterType.AI && selectedItems.isNullOrEmpty()) {
                        tvTips.text = activity.getString(R.string.network_error)
                    } else {
                        val string = activity.getString(R.string.flag1081_tips)
                        val startIndex: Int = string.indexOf("<b>")
                        val endIndex: Int = string.indexOf("</b>")
                        val foregroundColorSpan =
                            Color.parseColor("#0A141B").takeUnless { isPremium }//false-> black
                                ?: Color.WHITE

                        val withoutOpenTag = string.replace("<b>", "")
                        val plainText = withoutOpenTag.replace("</b>", "")
                        val mSpannableString = SpannableString(plainText)
                        mSpannableString.setSpan(
                            ForegroundColorSpan(foregroundColorSpan),
                            startIndex,
                            endIndex - 3,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvTips.text = mSpannableString
                    }
                } catch (exception: Exception) {
                    ErrorLogger.log("pcaftat", exception)
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_positive)?.apply {
                // This checks selectedItems == null rather than emptiness. An AI error with an
                // empty list therefore gets the spanned tips above, yet the watch_ad_get_again
                // label.
                text = if (errorType == FilterType.AI && selectedItems == null) {
                    activity.getString(R.string.ai_bottom_tip_title1)
                } else {
                    activity.getString(R.string.watch_ad_get_again)
                }
                setOnClickListener(CheckAllRunnable(this@ErrorDialog, 15))
            }
            findViewById<AppCompatTextView>(R.id.tv_negative)?.apply {
                text = activity.getString(R.string.skip)
                setOnClickListener(DialogActionListener(this@ErrorDialog, 18))
            }
        }
        setOnCancelListener(SignatureCancelListener(this, 2))
    }

    interface ErrorDialogListener {
        fun onClose()

        fun onSkip()

        fun onRetry()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
