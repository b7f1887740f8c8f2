/*
 * Shows the default progress dialog with the processing message and stores it in the Ref wrapper,
 * so the caller can dismiss that same dialog later.
 */
package files.process

import app.base2.BaseAppDialog
import app.dialog.ProgressCounterDialog
import app.dialog2.BaseActivity
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.R

private fun showShareAppDialog(
    progressDialog: Ref.ObjectRef<BaseAppDialog?>,
    context2: BaseActivity
) {
    val dialog = ProgressCounterDialog.ProgressLauncher.showDefault(
        context2,
        1,
        R.string.processing___
    )
    progressDialog.element = dialog
    dialog.show()
}
