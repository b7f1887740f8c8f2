/*
 * Bottom-sheet dialog that shows a file's original size, compressed size and saving, with the
 * complete and compress buttons routed to handlers. initViews formats the three sizes and joins
 * them into one line. It renders the "before -> after" part in the R.font.cambria typeface and
 * falls back to plain text if the styled version cannot be built.
 */
package app.dialog5

import android.app.Activity
import android.text.SpannableString
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.action.ActionClickListenerP
import app.action.ClickHandler
import app.action.CompressResultHelper
import app.action.PdfCompressModel
import app.bridge2.ErrorLogger
import app.compat.setClickListener
import app.context.FontTypefaceSpan
import app.font.FontUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * Dialog shows file info
 */
class FileInfoDialog(
    act: Activity,
    val fileInfo: PdfCompressModel?,
    val listener: FileInfoDialogListener?
) : BaseAppBottomSheetDialog(act, R.style.BaseAppBottomSheetDialogTheme) {

    interface FileInfoDialogListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
    }

    val activity = act

    override fun getLayoutId(): Int = R.layout.dialog_file_info

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * No event is logged when this dialog is shown.
     */
    override fun logShown() {
    }

    override fun initViews() {
        findViewById<View>(R.id.btn_complete)?.setClickListener(
            600L,
            listener = ClickHandler(this, 2)
        )

        findViewById<View>(R.id.btn_compress)?.setClickListener(
            600L,
            listener = ActionClickListenerP(this, 3)
        )

        findViewById<AppCompatTextView>(R.id.tv_compress_info)?.let { textView ->
            val origin = fileInfo?.originFileSize?.let { CompressResultHelper.formatSize(it) }
            val compress = fileInfo?.compressFileSize?.let { CompressResultHelper.formatSize(it) }
            val reduceValue = fileInfo?.reduceFileSize?.let { CompressResultHelper.formatSize(it) }

            val base = "$origin -> $compress"
            val text = base + activity.getString(R.string.format_reduced_v2, reduceValue)

            try {
                val spannable = SpannableString(text)
                val typeface = FontUtils.getTypeface(R.font.cambria, activity)!!
                // The span covers only the before/after part, from index 0 to the end of base;
                // DEFAULT_VALUE serves both as the start index and as flags 0.
                spannable.setSpan(FontTypefaceSpan(typeface, ""), DEFAULT_VALUE, base.length, DEFAULT_VALUE)
                textView.text = spannable
            } catch (e: Exception) {
                textView.text = text
                ErrorLogger.log("hvhisf", e)
            }
        }
    }

    /**
     * Launcher class for creating FileInfoDialog
     */
    object FileInfoDialogLauncher {
        fun createAndShow(
            act: Activity,
            fileInfo: PdfCompressModel?,
            listener: FileInfoDialogListener?
        ): FileInfoDialog {
            return FileInfoDialog(act, fileInfo, listener).also {
                it.showDialog()
            }
        }
    }
}
