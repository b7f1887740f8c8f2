/*
 * Applies a PDF page size chosen in a dialog. It keeps the choice in settings and in preferences
 * by enum name, shows its display name on the settings screen, and logs an analytics event for it.
 */
package app.settings.pdf

import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.pagesetup.dialog.PageSizeDialog
import app.pdf.FileEntry
import app.util2.MiscUtils
import app.view.util.MiscDispatcher
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity

class PdfPageSizeListener(val activity: SettingPDFActivity) :
    PageSizeDialog.OnPageSizeSelectedListener {
    override fun onPageSizeSelected(pageSize: FileEntry) {
        val appSettings = AppSettings.getInstance(activity)
        appSettings.pdfPageSize = pageSize
        PrefsManager.putString(
            PrefsManager.getInstance(appSettings.context),
            "pdf_page_size",
            pageSize.name,
        )
        activity.tvPdfPageSize.text = MiscUtils.getTypeName(activity, pageSize)
        // Ordinals 0 to 8 map to size labels, so ordinal 5 logs "pdfdisplay_pagesize_click_Letter"
        // in category "pdfdisplay". Any other ordinal throws after the size has already been saved
        // and displayed.
        val objTxt = when (pageSize.ordinal) {
            0 -> "A3"
            1 -> "A4"
            2 -> "A5"
            3 -> "B4"
            4 -> "B5"
            5 -> "Letter"
            6 -> "Legal"
            7 -> "Executive"
            8 -> "Business_Card"
            else -> throw NoWhenBranchMatchedException()
        }
        MiscDispatcher.logNamedEvent(
            "pdfdisplay_pagesize_click_",
            objTxt,
            "log",
            "pdfdisplay",
        )
    }
}
