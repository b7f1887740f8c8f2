/*
 * Ignores save-enabled changes and rename results, discarding the new name and validity flag.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dialog6.RenameFileDialog

class EmptyValueCallback : RenameFileDialog.Callback
{
    override fun onSaveEnabled(enabled: Boolean)
    {}


    override fun onRenamed(newName: String, isValid: Boolean)
    {}
}
