/*
 * Dismisses the progress dialog held in dismissRef, if any, and clears the holder so a repeat call
 * does nothing.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import kotlin.jvm.internal.Ref
import app.dialog.ProgressCounterDialog

fun DismissBatchLoadingTask(dismissRef: Ref.ObjectRef<ProgressCounterDialog?>) {
    val holder = dismissRef
    holder.element?.dismiss()
    holder.element = null
}
