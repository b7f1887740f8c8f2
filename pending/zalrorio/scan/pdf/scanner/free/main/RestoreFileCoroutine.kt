package zalrorio.scan.pdf.scanner.free.main

class RestoreFileCoroutine(private val activity: MainActivity) {
    /**
     * Shows dialog type 2 as non-cancelable.
     */
    operator fun invoke() {

        MainActivity.DialogHelper.show(
            activity.dialogState, false, false, 2
        )
    }
}
