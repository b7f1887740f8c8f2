/*
 * Pushes the current done count and the total page count to the activity's progress dialog, e.g. 3
 * of 7. It does nothing if no dialog exists.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import ai.folder.AiFile
import kotlin.jvm.internal.Ref

internal class UpdateProgressCoroutine(private val activity: RemoveBgPagesActivity, private val doneNum: Ref.IntRef, private val needDonePages:ArrayList<AiFile>) {

    fun run() {
        val progress = doneNum.element
        val max = needDonePages.size
        activity.progressDialog?.updateCount(progress, max)
    }


}
