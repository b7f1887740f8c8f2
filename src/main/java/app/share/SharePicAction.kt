/*
 * Shares a picture by storing a launcher for the processor at the given index as the host's
 * pending action, then showing the share limit dialog for the items with a runnable invoker built
 * with code 1.
 */
package app.share

import ai.folder.AiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SharePicAction(private val host: SharePDFHelper, private val items: List<AiFile>, private val index: Int) {


    class SharePicLauncher(private val host: SharePDFHelper, private val index: Int) : Runnable {
        override fun run() {
            host.activity.launch(Dispatchers.Main, block = SharePicProcessor(host, index))
        }
    }

    fun run() {
        val doc = host.currentDocument
        if (doc != null) {
            host.currentDocuments = items
        }
        host.pendingAction = SharePicLauncher(host, index)
        host.showShareLimitDialog(items, RunnableInvokerAlt(host, 1))
    }
}
