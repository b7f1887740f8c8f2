/*
 * Completes the shared progress dialog, sets result code 312 and closes the activity.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

internal class FinishActivityCoroutine(private val activity: RemoveBgPagesActivity) {

    fun run() {
        activity.progressDialog?.completeProgress()

        activity.setResult(312)
        activity.finish()
    }


}
