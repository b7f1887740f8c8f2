/*
 * Creates the activity's progress dialog once, with the page count as its max, and shows it. A
 * dialog kept from an earlier call is reused with its original max.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.dialog.ProgressCounterDialog
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R

internal class ShowProgressDialogCoroutine(private val activity: RemoveBgPagesActivity,private val needDonePages:ArrayList<AiFile>) {

    fun run() {
        val max = needDonePages.size
        if (activity.progressDialog == null) {
            activity.progressDialog = ProgressCounterDialog.ProgressLauncher.show(
                activity,
                max,
                R.string.ads_erasing,
                true
            )
        }
        activity.progressDialog?.show()
    }


}
