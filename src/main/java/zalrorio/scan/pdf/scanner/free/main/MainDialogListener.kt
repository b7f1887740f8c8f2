/*
 * Answers the storage sheet: the primary button only clears isStorageSheetShowing, while the
 * secondary button and dismissal report the dialog closed with true.
 */
package zalrorio.scan.pdf.scanner.free.main

import app.storage.StorageInfoSheet.StorageSheetListener

class MainDialogListener(private val activity: MainActivity) : StorageSheetListener {

    override fun onPrimary() {
        activity.isStorageSheetShowing = false
    }

    override fun onSecondary() {

        activity.dialogListener.onDialogClosed(true)
    }

    override fun onDismiss() {
        activity.dialogListener.onDialogClosed(true)

    }
}
