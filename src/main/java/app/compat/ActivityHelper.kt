package app.compat

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/** Steps a screen takes when its loading animation ends. */
object ActivityHelper {
    /** The reader's save animation ended: the reader shows the saved state. */
    @JvmStatic
    fun onLoadingFinished(activity: PDFReaderActivity) = activity.onSaveFinished()
}
