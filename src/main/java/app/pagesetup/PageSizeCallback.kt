package app.pagesetup

import app.pagesetup.dialog.PageSizeDialog
import pdfoptions.FileEntry
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFSettingActivity

/** The PDF settings screen's page-size pick: the screen applies the chosen size. */
class PageSizeCallback(private val activity: PDFSettingActivity) : PageSizeDialog.OnPageSizeSelectedListener {
    override fun onPageSizeSelected(size: FileEntry) {
        activity.onPageSizeSelected(size)
    }
}
