/*
 * Ignores its Boolean and opens the options dialog with an OpenCallback instead.
 */
package zalrorio.scan.pdf.scanner.free.reader

class ToggleCallback(private val activity: PDFReaderActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        activity.showOptionsDialog(callback = OpenCallback(activity))
    }
}
