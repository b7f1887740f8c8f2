package app.reader.tasks

import android.app.Activity
import app.dialog.ProgressCounterDialog
import kotlin.jvm.internal.Ref

/**
 * Posted 200 ms after a file starts opening: unless the load has [finished] by then, shows the
 * progress dialog, keeps it in [dialog] and sets [shown], so the load's callback closes it.
 */
class ShowProgressDialogTask(
    private val finished: Ref.BooleanRef,
    private val shown: Ref.BooleanRef,
    private val dialog: Ref.ObjectRef<ProgressCounterDialog?>,
    private val activity: Activity
) : Runnable {
    override fun run() {
        if (finished.element || activity.isFinishing) return
        shown.element = true
        dialog.element = ProgressCounterDialog.showDefault(activity, 1)
    }
}
