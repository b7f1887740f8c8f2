/*
 * Ignores confirm and restore from the card filter dialog; both handlers are empty.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.sheet.AiCardFilterDialog

class EmptyCardFilterCallback : AiCardFilterDialog.AiCardFilterListener
{
    override fun onConfirm()
    {}


    override fun onRestore()
    {}
}
