package compressui

import android.app.Activity
import app.dialog5.CompressDialog
import uibase.CoroutineDialog

/**
 * The reader's compress sheet: the quality sheet (CompressDialog, which saves the chosen quality);
 * its confirm hands a fresh CoroutineDialog to the caller to run the compress in.
 */
object CompressLevelDialog {
    fun create(activity: Activity, source: String, onStart: (CoroutineDialog) -> Unit): CompressDialog =
        CompressDialog(activity, source, object : CompressDialog.CompressDialogListener {
            override fun onConfirm() = onStart(CoroutineDialog())
        })
}
