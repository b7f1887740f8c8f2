/*
 * Posts DelayedAction(13, …) with the batch flag, dialog holder and activity to run on handler
 * after 200 ms, and returns postDelayed's result.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import android.os.Handler
import app.dialog2.BaseActivity
import kotlin.jvm.internal.Ref
import app.dialog.ProgressCounterDialog
import tasks.DelayedAction

fun CheckPDFFilesDelayedTask(
    handler: Handler,
    batchState: Ref.BooleanRef,
    dismissRef: Ref.ObjectRef<ProgressCounterDialog?>,
    activity: BaseActivity
): Boolean {
    return handler.postDelayed(
        DelayedAction(13, batchState, dismissRef, activity),
        200L
    )
}
