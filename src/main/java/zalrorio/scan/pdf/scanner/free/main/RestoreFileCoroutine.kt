/*
 * Calling an instance as a function reports the activity's dialog closed, passing false.
 */
package zalrorio.scan.pdf.scanner.free.main

class RestoreFileCoroutine(private val activity: MainActivity) {
    operator fun invoke() {

        activity.dialogListener.onDialogClosed(false)
    }
}
