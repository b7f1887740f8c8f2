package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import android.app.Activity
import app.ai.AiDocumentStore
import app.filedata.FileDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ocr.BaseOcrActivity

/**
 * Base of the filter screens: their event log, the filter model that the unlock action drives,
 * and the last step of a save, which writes every page of the current document back.
 */
abstract class BaseFilterActivity : BaseOcrActivity() {

    val eventRecorder = FilterEvents("filter")

    /** State of the filter choice that the subscription unlock works on. */
    val filterModel: FilterModel by lazy { FilterModel(this, this) }

    /**
     * Writes each page of the current document to the file store and, when [finishAfter] is set,
     * closes the screen with RESULT_OK. Returns the pages written.
     */
    open suspend fun finishedFilterListProcess(finishAfter: Boolean): ArrayList<AiFile> {
        val pages = ArrayList(AiDocumentStore.getInstance(this).currentDocument?.fileList ?: arrayListOf())
        withContext(Dispatchers.IO) {
            val repo = FileDataRepo.getInstance(this@BaseFilterActivity)
            for (page in pages) repo.updateAiFile(page)
        }
        if (finishAfter) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        return pages
    }

    /** The filter choice of a screen and the scope its work runs in. */
    class FilterModel(val activity: BaseFilterActivity, val scope: CoroutineScope) {
        /** The last subscription step asked for, null while none is. */
        var pendingSub: FilterSub? = null
    }
}
