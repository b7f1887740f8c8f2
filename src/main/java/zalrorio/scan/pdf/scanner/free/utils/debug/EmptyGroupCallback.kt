/*
 * Ignores retry requests from the error retry dialog; the handler is empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.sheet.ErrorRetryDialog

class EmptyGroupCallback : ErrorRetryDialog.ErrorRetryListener
{
    override fun onRetry()
    {}
}
