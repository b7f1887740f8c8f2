/*
 * Applies a PDF page orientation chosen in a dialog. It keeps the choice in the in-memory settings
 * and in preferences by enum name, updates the settings screen label, and logs an analytics event
 * named after the choice.
 */
package app.settings.pdf

import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.pagesetup.dialog.PageOrientationDialog
import app.pdf.FilterOption
import app.util2.MiscUtils
import app.view.util.MiscDispatcher
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity

class PdfOrientationListener(val activity: SettingPDFActivity) :
    PageOrientationDialog.OnOrientationSelectedListener {
    override fun onOrientationSelected(orientation: FilterOption) {
        val appSettings = AppSettings.getInstance(activity)
        appSettings.pdfPageOrientation = orientation
        // The value is saved under the enum constant's name, so renaming a FilterOption constant
        // changes what gets stored.
        PrefsManager.putString(
            PrefsManager.getInstance(appSettings.context),
            "pdf_page_orientation",
            orientation.name,
        )
        if (FilterOption.AUTO == orientation) {
            activity.tvPdfOri.text = activity.getString(R.string.text_auto)
        } else {
            activity.tvPdfOri.text = MiscUtils.getStatusText(activity, orientation)
        }
        // Ordinals 0 to 2 become event suffixes, so ordinal 1 logs
        // "pdfdisplay_orientation_portrait" in category "pdfdisplay". Any other ordinal throws
        // after the setting has already been saved and shown.
        val objTxt = when (orientation.ordinal) {
            0 -> "auto"
            1 -> "portrait"
            2 -> "landscape"
            else -> throw NoWhenBranchMatchedException()
        }
        MiscDispatcher.logNamedEvent(
            "pdfdisplay_orientation_",
            objTxt,
            "log",
            "pdfdisplay",
        )
    }
}
