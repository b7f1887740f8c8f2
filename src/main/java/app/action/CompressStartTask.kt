package app.action

import app.dialog.ProgressCounterDialog
import app.dialog2.BaseActivity
import ui.dialog.TransparentDialogFragment
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.R

/**
 * Runnable that shows the compression dialog unless the fetch has already finished.
 */
class CompressStartTask(
    private val cancelled: Ref.BooleanRef,
    private val running: Ref.BooleanRef,
    private val result: Ref.ObjectRef<Any?>,
    private val skipSetup: Boolean,
    private val scope: BaseActivity
) : Runnable {

    /**
     * FetchStateListener sets cancelled when the result arrives, so a run that comes later shows
     * no dialog.
     */
    override fun run() {
        if (!cancelled.element) {
            // Running tells FetchStateListener that a dialog was shown, so it waits 200 ms before
            // hiding it. The stored dialog is what that hide call closes.
            running.element = true

            // Pick the dialog to show
            val dialog: Any?

            if (skipSetup) {
                // Lightweight dialog
                dialog = TransparentDialogFragment()
            } else {
                // Full progress dialog
                dialog = ProgressCounterDialog.ProgressLauncher.showDefault(
                    scope,
                    1,
                    R.string.checking_files
                )
            }

            // Save shown dialog instance
            result.element = dialog

            // Make the dialog visible
            CompressUtil.setDialogVisible(dialog, scope, true)
        }
    }
}
