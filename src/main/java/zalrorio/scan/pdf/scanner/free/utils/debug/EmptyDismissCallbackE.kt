/*
 * Ignores confirm, cancel and dismiss from the PDF picker; every handler is empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.pdfpicker.PdfPickerDialog

class EmptyDismissCallbackE : PdfPickerDialog.Callback
{
    override fun onConfirm()
    {}


    override fun onCancel()
    {}


    override fun onDismiss()
    {}
}
