/*
 * Shows a drop-down popup under an anchor view that lists file-type filters with their counts, and
 * reports the tapped type to a TypeListener. All the work happens in the constructor. The popup is
 * inflated and shown first. Each row's label is then built with its count wrapped in <b> markers,
 * which are stripped and replaced by a TextAppearanceSpan. Rows with a zero count are hidden, each
 * row notifies the listener and dismisses, and the filter stored in AppSettings picks which
 * selection indicator is set.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatTextView

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment.Callbacks.Filter.TypeListener

import app.bridge2.ErrorLogger
import app.compat.clickWithDebounce
import app.compat.setClickAction
import app.filedata.AppSettings
import app.fileutil.LanguageUtil

/**
 * Creating an instance is enough to show the popup; no reference to the PopupWindow is kept, so
 * only its own taps and outside touches dismiss it.
 */
class FileCountPopup(
    val context: Context,
    val anchorView: View,
    val stats: FilesTypeData,
    val listener: TypeListener,
) {

    init {

        // The stored filter is read once here; changes made while the popup is open don't update
        // the indicators.
        val appSettings = AppSettings.getInstance(context)

        // get current filter type
        val type = appSettings.getAllFilesType()

        // get layoutInflater inflater instance
        val layoutInflater = LayoutInflater.from(context)

        // build xml view
        val view = layoutInflater.inflate(R.layout.popup_window_file_status1, null, false)


        // prepare popup configuration
        val popupWindow = PopupWindow(
            view,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            // Outside touches close the popup; the transparent background keeps the layout's own
            // drawing visible.
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // show as drop down
        try {
            val xOffset = 0
            // Shifts the popup up by 28 dp rounded to pixels: density 2.0 gives 56 + 0.5 truncated
            // to 56, so -56 px; density 2.625 gives 73.5 + 0.5 = 74, so -74 px.
            val yOffset = -(28 * context.resources.displayMetrics.density + 0.5).toInt()
            popupWindow.showAsDropDown(
                anchorView,
                xOffset,
                yOffset,
                Gravity.START
            )
        } catch (e: Exception) {
            // A failure to show is only logged; the code below still configures the popup and its
            // views.
            ErrorLogger.log("fyphfaf", e)
        }

        // visibility
        popupWindow.contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Focus is enabled after showing, and update applies it and the system UI flags to the
        // popup already on screen.
        popupWindow.isFocusable = true
        popupWindow.update()

        // The <b> markers are not parsed as HTML; the try blocks below only use them to locate the
        // count span. The all-files label keeps the count last even in right-to-left locales.
        val allFileText =
            context.getString(R.string.allFiles) + " <b>(${stats.allCount})</b>"

        // In right-to-left locales the count is placed before the label in the string; the other
        // type labels below follow the same rule.
        val pdfText = if (LanguageUtil.isRightToLeft(context)) {
            "<b>(${stats.pdfCount})</b> " + context.getString(R.string.pdfs)
        } else {
            context.getString(R.string.pdfs) + " <b>(${stats.pdfCount})</b>"
        }

        val wordText = if (LanguageUtil.isRightToLeft(context)) {
            "<b>(${stats.wordCount})</b> " + context.getString(R.string.words)
        } else {
            context.getString(R.string.words) + " <b>(${stats.wordCount})</b>"
        }

        val excelText = if (LanguageUtil.isRightToLeft(context)) {
            "<b>(${stats.excelCount})</b> " + context.getString(R.string.excel)
        } else {
            context.getString(R.string.excel) + " <b>(${stats.excelCount})</b>"
        }

        val pptText = if (LanguageUtil.isRightToLeft(context)) {
            "<b>(${stats.pptCount})</b> " + context.getString(R.string.ppt)
        } else {
            context.getString(R.string.ppt) + " <b>(${stats.pptCount})</b>"
        }

        // set text in text views
        val allFileTv = view.findViewById<AppCompatTextView>(R.id.textAllFiles)
        // These use the nullable safe-call pattern below, so a missing text view leaves its label
        // unset without an error.
        val pdfTv = view.findViewById<AppCompatTextView>(R.id.textPDF)
        val wordTv = view.findViewById<AppCompatTextView>(R.id.textWord)
        val excelTv = view.findViewById<AppCompatTextView>(R.id.textExcel)
        val pptTv = view.findViewById<AppCompatTextView>(R.id.textPPT)

        // set all file text
        try {
            // Worked example for the label "All files <b>(12)</b>": startIndex is 10. With <b>
            // removed, </b> sits at 14, so endIndex is 14. The final text "All files (12)" gets
            // the span from 10 to 14, covering "(12)". endIndex is taken after the first marker is
            // removed, so both indices refer to the final text.
            val startIndex = allFileText.indexOf("<b>")
            val replacedText = allFileText.replace("<b>", "")
            val endIndex = replacedText.indexOf("</b>")
            val finalText = replacedText.replace("</b>", "") // final text


            val ssb = SpannableString(finalText)
            ssb.setSpan(
                TextAppearanceSpan(context, R.style.robotoMedium),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            allFileTv?.text = ssb

        } catch (e: Exception) {
            // If span building throws, the error is logged and the raw text is shown with its
            // markers visible.
            ErrorLogger.log("pdffctas", e)
            allFileTv?.text = allFileText
        }

        // set pdf text
        try {
            // Right-to-left example "<b>(3)</b> PDFs": startIndex is 0 and endIndex is 3 in
            // "(3)</b> PDFs", so the final text "(3) PDFs" gets the span on "(3)". A label string
            // that itself contains <b> would move startIndex onto it, since indexOf takes the
            // first match.
            val startIndex = pdfText.indexOf("<b>")
            val replacedText = pdfText.replace("<b>", "")
            val endIndex = replacedText.indexOf("</b>")
            val finalText = replacedText.replace("</b>", "") // final text

            val ssb = SpannableString(finalText)
            ssb.setSpan(
                TextAppearanceSpan(context, R.style.robotoMedium),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            pdfTv?.text = ssb

        } catch (e: Exception) {
            ErrorLogger.log("pdffctas", e)
            pdfTv?.text = pdfText
        }

        // set word text
        try {
            val startIndex = wordText.indexOf("<b>")
            val replacedText = wordText.replace("<b>", "")
            val endIndex = replacedText.indexOf("</b>")
            val finalText = replacedText.replace("</b>", "") // final text

            val ssb = SpannableString(finalText)
            ssb.setSpan(
                TextAppearanceSpan(context, R.style.robotoMedium),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            wordTv?.text = ssb

        } catch (e: Exception) {
            ErrorLogger.log("pdffctas", e)
            wordTv?.text = wordText
        }

        // set excel text
        try {
            val startIndex = excelText.indexOf("<b>")
            val replacedText = excelText.replace("<b>", "")
            val endIndex = replacedText.indexOf("</b>")
            val finalText = replacedText.replace("</b>", "") // final text

            val ssb = SpannableString(finalText)
            ssb.setSpan(
                TextAppearanceSpan(context, R.style.robotoMedium),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            excelTv?.text = ssb

        } catch (e: Exception) {
            ErrorLogger.log("pdffctas", e)
            excelTv?.text = excelText
        }

        // set ppt text
        try {
            val startIndex = pptText.indexOf("<b>")
            val replacedText = pptText.replace("<b>", "")
            val endIndex = replacedText.indexOf("</b>")
            val finalText = replacedText.replace("</b>", "") // final text

            val ssb = SpannableString(finalText)
            ssb.setSpan(
                TextAppearanceSpan(context, R.style.robotoMedium),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            pptTv?.text = ssb

        } catch (e: Exception) {
            ErrorLogger.log("pdffctas", e)
            pptTv?.text = pptText
        }

        // find views here
        val allTypesRow = view.findViewById<LinearLayout>(R.id.allTypesRow)

        // Unlike the text views, these rows are used without safe calls, so the layout must
        // contain each id. A row is shown only when its count is above zero: a pdfCount of 0 hides
        // the PDF row, while the all-types row is left as laid out.
        val pdfRow = view.findViewById<LinearLayout>(R.id.pdfRow)
        val wordRow = view.findViewById<LinearLayout>(R.id.wordRow)
        val excelRow = view.findViewById<LinearLayout>(R.id.excelRow)
        val pptRow = view.findViewById<LinearLayout>(R.id.pptRow)

        // Selection indicators; their selected state is driven by the stored filter type below.
        val allTypeSelection = view.findViewById<View>(R.id.allTypeSelection)
        val pdfSelection = view.findViewById<View>(R.id.pdfSelection)
        val wordSelection = view.findViewById<View>(R.id.wordSelection)
        val excelSelection = view.findViewById<View>(R.id.excelSelection)
        val pptSelection = view.findViewById<View>(R.id.pptSelection)

        // visibility settings

        // pdf
        pdfRow.visibility = if (stats.pdfCount > 0) View.VISIBLE else View.GONE

        // word
        wordRow.visibility = if (stats.wordCount > 0) View.VISIBLE else View.GONE

        // excel
        excelRow.visibility = if (stats.excelCount > 0) View.VISIBLE else View.GONE

        // ppt
        pptRow.visibility = if (stats.pptCount > 0) View.VISIBLE else View.GONE

        // root popup view click
        view.clickWithDebounce(600L) {
            // A tap on the popup's root content closes it without notifying the listener.
            popupWindow.dismiss()
        }


        // add listener
        allTypesRow.setClickAction {

            // notify listener with allTypes
            listener.onAllFiles()

            // dismiss popup window
            popupWindow.dismiss()
        }

        // Each type row reports its choice and then dismisses; the popup does not store the choice
        // itself. These rows are debounced at 600 ms, while the all-types row above uses
        // setClickAction.
        pdfRow.clickWithDebounce(600L) {

            // notify listener with pdf type
            listener.onPdfType()

            // dismiss popup window
            popupWindow.dismiss()
        }

        wordRow.clickWithDebounce(600L) {

            // notify listener with word type
            listener.onWordType()

            // dismiss popup window
            popupWindow.dismiss()
        }

        excelRow.clickWithDebounce(600L) {

            // notify listener with excel type
            listener.onExcelType()

            // dismiss popup window
            popupWindow.dismiss()

        }

        pptRow.clickWithDebounce(600L) {

            // notify listener with ppt type
            listener.onPptType()

            // dismiss popup window
            popupWindow.dismiss()

        }

        // manage selections
        when (type) {
            // Filter codes map 0 to all types, 1 to PDF, 2 to Word, 3 to Excel and 4 to PPT; any
            // other value leaves every indicator as inflated.
            0 -> {

                allTypeSelection.setSelected(true)

                pdfSelection.setSelected(false)

                wordSelection.setSelected(false)

            }
            1 -> {

                allTypeSelection.setSelected(false)

                pdfSelection.setSelected(true)

                wordSelection.setSelected(false)

            }
            2 -> {

                allTypeSelection.setSelected(false)

                pdfSelection.setSelected(false)

                wordSelection.setSelected(true)

            }

            3 -> {

                allTypeSelection.setSelected(false)

                pdfSelection.setSelected(false)

                wordSelection.setSelected(false)

                excelSelection.setSelected(true)

            }

            4 -> {

                allTypeSelection.setSelected(false)

                pdfSelection.setSelected(false)

                wordSelection.setSelected(false)

                pptSelection.setSelected(true)

            }

        }

    }


}
