/*
 * Shows a full-screen prompt asking the user to make this app the default reader for a file, in
 * one of two layouts. initViews builds a MediaFileModel from a path extra. initData chooses
 * summary mode when default setting is possible and the API level is at least 28, and warning mode
 * otherwise. Each mode shows its own layout and hides the other, builds styled text with an inline
 * info icon and a highlighted phrase, and wires its own button to
 * DefaultReaderHelper.launchSetDialog. Show and close events carry the file name and an always or
 * other suffix that matches the mode.
 */
package zalrorio.scan.pdf.scanner.free.wps.defaultreader

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.context.FontTypefaceSpan
import app.bridge2.ErrorLogger
import app.defaultreader.DefaultReaderHelper
import app.defaultreader.RomUtils
import app.font.FontUtils
import app.media.DispatchHandler
import app.window.WindowUtils
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.normalizeFileName
import java.io.File

class DefaultReaderSetActivity : BaseAppActivity() {
    companion object {
        const val DEFAULT_DEBUG_TYPE = 0
    }

    /**
     * Null until initViews assigns it; initData reads it only through null-safe calls.
     */
    private var mediaFileModel: MediaFileModel? = null

    override fun getLayoutId(): Int = R.layout.activity_layout_set_default_reader

    override fun initViews() {
        // The extra under this key, spelled exactly as it stands, holds a plain path string; a
        // missing extra becomes an empty path.
        mediaFileModel = MediaFileModel.Factory.fromFile(
            File(intent.getStringExtra("REQUET_EXTRA_FILE_MODEL") ?: "")
        )
        window.setLayout(-1, -1)
    }

    override fun initData() {
        val summaryLayout: View = findViewById(R.id.summary)
        val warningLayout: View = findViewById(R.id.warning)
        // Computed once so that the back handler and the branch below agree: the show and close
        // events get the same always or other suffix.
        val isSummaryMode = RomUtils.isDefaultSettingPossible() && Build.VERSION.SDK_INT >= 28
        val fileName = mediaFileModel?.filePath?.normalizeFileName()?.lowercase()

        // Back press finishes the activity and then logs a close event with the mode suffix.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
                AnalyticsTracker.logAction("default_reader",
                    "default_reader_second_close_" + fileName + "_" +
                            if (isSummaryMode) "always" else "other"
                )
            }
        })
        if (isSummaryMode) {
            DispatchHandler.logConcat3("default_reader_second_show_", fileName, "_always", "log", "default_reader")
            summaryLayout.visibility = View.VISIBLE
            warningLayout.visibility = View.GONE
            val tvNormal = findViewById<AppCompatTextView>(R.id.tv)
            val btnTxtNormal = findViewById<AppCompatTextView>(R.id.btn_txt)
            try {
                // If the drawable is missing, the let block is skipped and tv keeps its layout
                // text.
                ContextCompat.getDrawable(this, R.drawable.icon_info)?.let { drawable ->
                    val iconSize = resources.getDimension(R.dimen.info_icon).toInt()
                    drawable.setBounds(0, 0, iconSize, iconSize)
                    // ImageSpan.ALIGN_CENTER exists only from API 29, so older levels use bottom
                    // alignment.
                    val imageSpan = if (Build.VERSION.SDK_INT >= 29) ImageSpan(drawable, ImageSpan.ALIGN_CENTER) else ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                    val highlightText = getString(R.string.default_reader_highlight_text)
                    // The literal %s plus the highlight text is passed as the format argument, so
                    // the result holds a real %s marker where the icon goes. The <b> tags are
                    // stripped because the spans below supply the styling.
                    val fullText = getString(R.string.make_it_default_reader, "%s $highlightText").replace("<b>", "").replace("</b>", "")
                    val placeholderAt = fullText.indexOf("%s")
                    val spannable = SpannableString(fullText)
                    // The image replaces the two marker characters. For example, a text of "Tap %s
                    // X" gives placeholderAt 4 and a span from 4 to 6. If the marker is absent,
                    // indexOf returns -1, setSpan throws, and the catch shows plain text.
                    spannable.setSpan(imageSpan, placeholderAt, placeholderAt + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    val highlightColor = getColor(R.color.black_62_pr)
                    // indexOf gives the first occurrence of the phrase; the colour and the medium
                    // typeface are both applied over that same range.
                    val highlightStart = fullText.indexOf(highlightText)
                    spannable.setSpan(ForegroundColorSpan(highlightColor), highlightStart, highlightStart + highlightText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    val boldTypeface: Typeface = FontUtils.loadTypeface(R.font.roboto_medium, this)
                    spannable.setSpan(FontTypefaceSpan(boldTypeface, ""), highlightStart, highlightStart + highlightText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    tvNormal.text = spannable
                }
            } catch (e: Exception) {
                ErrorLogger.logError("dfalsetv", e)
                // The fallback keeps the highlight words but has no icon and no styling.
                tvNormal.text = getString(R.string.make_it_default_reader, getString(R.string.default_reader_highlight_text)).replace("<b>", "").replace("</b>", "")
            }
            var additionalDesc = getString(R.string.make_them_default_description, getString(R.string.human_readable_stickers))
            try {
                // The start is taken before the tags are removed, and the end after <b> is removed
                // but before </b> is. For example, "a<b>bc</b>d" gives startIndex 1, then endIndex
                // 3 in "abc</b>d", so the span covers "bc" in "abcd". Only the first tagged run
                // gets styled.
                val startIndex = additionalDesc.indexOf("<b>")
                additionalDesc = additionalDesc.replace("<b>", "")
                val endIndex = additionalDesc.indexOf("</b>")
                additionalDesc = additionalDesc.replace("</b>", "")
                val desSpannable = SpannableString(additionalDesc)
                // If the text has no tags, both indices are -1 and setSpan throws. The catch below
                // then shows the text, which by that point has its tags removed.
                desSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.black_62_pr)), startIndex, endIndex, 0)
                val boldTypeface: Typeface = FontUtils.loadTypeface(R.font.roboto_medium, this)
                desSpannable.setSpan(FontTypefaceSpan(boldTypeface, ""), startIndex, endIndex, 0)
                btnTxtNormal.text = desSpannable
            } catch (e: Exception) {
                ErrorLogger.logError("kfeipa3bgc", e)
                btnTxtNormal.text = additionalDesc
            }
            findViewById<View>(R.id.btn_layout)?.let { button ->
                ViewUtils.setDebouncedClick(button, 600L) {
                    // The dialog opens only when fileName is non-null; mediaFileModel is passed on
                    // even when it is null.
                    fileName?.let { DefaultReaderHelper.launchSetDialog(this, it, mediaFileModel) }
                }
            }
        } else {
            DispatchHandler.logConcat3("default_reader_second_show_", fileName, "_other", "log", "default_reader")
            summaryLayout.visibility = View.GONE
            warningLayout.visibility = View.VISIBLE
            val additionalTv: AppCompatTextView = findViewById(R.id.tv_additional_content)
            try {
                ContextCompat.getDrawable(this, R.drawable.icon_info)?.let { drawable ->
                    val iconSize = resources.getDimension(R.dimen.info_icon).toInt()
                    drawable.setBounds(0, 0, iconSize, iconSize)
                    // Warning mode uses baseline alignment on every API level.
                    val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                    val highlightText = getString(R.string.default_reader_highlight_text)
                    // Uses the same %s marker technique as summary mode, but with the
                    // make_default_reader string.
                    val fullText = getString(R.string.make_default_reader, "%s $highlightText").replace("<b>", "").replace("</b>", "")
                    val placeholderAt = fullText.indexOf("%s")
                    val spannable = SpannableString(fullText)
                    spannable.setSpan(imageSpan, placeholderAt, placeholderAt + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    val highlightColor = getColor(R.color.black_62_pr)
                    val highlightStart = fullText.indexOf(highlightText)
                    spannable.setSpan(ForegroundColorSpan(highlightColor), highlightStart, highlightStart + highlightText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    val boldTypeface: Typeface = FontUtils.loadTypeface(R.font.roboto_medium, this)
                    spannable.setSpan(FontTypefaceSpan(boldTypeface, ""), highlightStart, highlightStart + highlightText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    additionalTv.text = spannable
                }
            } catch (e: Exception) {
                // The fallback shows the formatted text without the icon or styling.
                ErrorLogger.logError("dfals1etv", e)
                additionalTv.text = getString(R.string.make_default_reader, getString(R.string.default_reader_highlight_text)).replace("<b>", "").replace("</b>", "")
            }
            // Warning mode wires btn_set_layout rather than btn_layout, using the same 600 ms
            // debounce and null check on fileName.
            findViewById<View>(R.id.btn_set_layout)?.let { button ->
                ViewUtils.setDebouncedClick(button, 600L) {
                    fileName?.let { DefaultReaderHelper.launchSetDialog(this, it, mediaFileModel) }
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Sticky immersive full-screen layout with the navigation bar hidden
        window.decorView.systemUiVisibility = 5122
        window.addFlags(1024)
        window.addFlags(67108864)
        if (Build.VERSION.SDK_INT >= 28) WindowUtils.applyShortEdgesCutout(window.attributes)
    }

    /**
     * Portrait lock is requested on every API level except 26.
     */
    override fun isPortraitLocked(): Boolean = Build.VERSION.SDK_INT != 26
}
