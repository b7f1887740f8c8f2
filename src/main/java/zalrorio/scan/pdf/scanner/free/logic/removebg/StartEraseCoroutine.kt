/*
 * Saves the pages on IO, then asks CacheCreationLauncher to create a new erase document from the
 * intent's pack id, the edit params' uuid and a CreationListener. Saving finishes before the
 * launch.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import logic.cache.CacheCreationLauncher
import app.enums.DocumentType
import edit.CreationListener
import edit.PagesIoTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartEraseCoroutine(private val activity: RemoveBgPagesActivity) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            PagesIoTask(activity).run()
        }
        // A missing extra gives pack id 0.
        val idPack = activity.getIntent().getLongExtra("yytui", 0L)
        val documentType = DocumentType.TYPE_CREATE_NEW_ERASE
        val editParams = activity.getEditParams()
        val creationListener = CreationListener(activity, 2)
        // The source is erase_tools only when isFromEraseTools returns true.
        val source = if (activity.isFromEraseTools()) "erase_tools" else ""
        CacheCreationLauncher.launch(
            activity,
            idPack,
            documentType,
            editParams.uuid,
            creationListener,
            source = source,
        )
    }

}
