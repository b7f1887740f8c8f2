/*
 * Builds the storage warning sheet's text from the live free space of the app's internal files
 * directory and a remotely configured limit. It also colours the part of each string marked with b
 * tags. setupViews fills the text before wiring the buttons. The StorageSheetFactory companion
 * creates the sheet and runs setup() before returning it.
 */
package app.storage

import android.graphics.Color
import android.os.StatFs
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.compat.setDebouncedClickListener as setDebouncedClick
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import java.util.Locale

/**
 * Non-cancelable sheet showing free internal space and the configured limit. Both buttons and the
 * dismissal are forwarded to the listener, when there is one.
 */
class StorageInfoSheet(
    val activity: BaseAppActivity,
    val listener: StorageSheetListener?
) : BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_storage_info

    override fun logShow() {
        AnalyticsTracker.logAction("storage", "storage_show")
    }

    override fun setupViews() {
        updateStorageText()

        findViewById<View>(R.id.iv_upgrade)?.setDebouncedClick(600L) {
            listener?.onPrimary()
        }

        findViewById<View>(R.id.iv_restore)?.setDebouncedClick(600L) {
            listener?.onSecondary()
        }

        setOnDismissListener {
            listener?.onDismiss()
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Re-reads free space on every call, so it can be called again to refresh the figures. Free
     * bytes become megabytes through two divisions by 1024, so 1572864 bytes shows as 1.50MB.
     * Locale.US keeps the decimal separator a dot.
     */
    fun updateStorageText() {
        val statFs = StatFs(activity.filesDir.absolutePath)
        val availableMb = statFs.availableBytes / 1024.0 / 1024.0
        val availableFormatted = String.format(Locale.US, "%.2f", availableMb) + "MB"
        val baseText = context.getString(R.string.filter_not_finish_dialog_des1, availableFormatted)
        // The limit is appended as returned, without the two-decimal formatting used for free
        // space.
        val limitFormatted = RemoteConfig.getInstance().getSlLimit(activity).toString() + "MB"
        val restoreText = context.getString(R.string.filter_not_finish_dialog_des2, limitFormatted)

        val tv1 = findViewById<AppCompatTextView>(R.id.tv_description1)
        val tv2 = findViewById<AppCompatTextView>(R.id.tv_description2)

        // Highlight the part marked with <b>...</b> and strip the markers
        try {
            // The start index is taken before any marker is removed, and the end index after only
            // the opening marker is removed, so both refer to the final text. For Free
            // <b>1.50MB</b> left, start is 5, end is 11, and the span covers 1.50MB.
            val start = baseText.indexOf("<b>")
            val text = baseText.replace("<b>", "")
            val end = text.indexOf("</b>")
            val sb = SpannableString(text.replace("</b>", ""))
            sb.setSpan(ForegroundColorSpan(Color.parseColor("#1977F8")), start, end, 0)
            tv1?.text = sb
        } catch (e1: Exception) {
            ErrorLogger.logError("pdffctas", e1)
        }

        // The limit text gets the same marker handling in its own try block, so a failure in one
        // description does not stop the other.
        try {
            val start = restoreText.indexOf("<b>")
            val text = restoreText.replace("<b>", "")
            val end = text.indexOf("</b>")
            val sb = SpannableString(text.replace("</b>", ""))
            sb.setSpan(ForegroundColorSpan(Color.parseColor("#1977F8")), start, end, 0)
            tv2?.text = sb
        } catch (e2: Exception) {
            ErrorLogger.logError("pdffctas", e2)
        }
    }

    /**
     * Every call the sheet makes through this interface is null-safe, because the sheet accepts a
     * null listener.
     */
    interface StorageSheetListener {
        fun onPrimary()
        fun onSecondary()
        fun onDismiss()
    }

    companion object StorageSheetFactory {
        fun showSheet(activity: BaseAppActivity, listener: StorageSheetListener?): StorageInfoSheet {
            val sheet = StorageInfoSheet(activity, listener)
            sheet.setup()
            return sheet
        }
    }
}
