package app.tools.click

import androidx.recyclerview.widget.RecyclerView
import files.media.MediaFileModel
import kotlinx.coroutines.Job
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment

/**
 * The list adapter of a tools PDF page (built for [fragment], which the subclass keeps):
 * [allFiles] holds the page's loaded files, [setNewData] filters them by [query] into [items]
 * (one row each) and tells the page whether any are left.
 */
abstract class FileListAdapter<T>(fragment: BaseToolsPDFFilesFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The rows shown, in list order. */
    val items = ArrayList<FileItemModel>()

    /** Every file of the page, before the search filter. */
    var allFiles: List<MediaFileModel> = ArrayList()

    /** The search text; empty lists every file. */
    var query: String = ""

    /** The running filter pass; a new pass cancels it. */
    var job: Job? = null

    /**
     * Rebuilds [items] from [allFiles] for [query]; [onComplete] runs when the first row changed
     * (or [refresh] is set).
     */
    abstract fun setNewData(refresh: Boolean, onComplete: () -> Unit)

    /** Drops row work queued for the old items; adapters that queue such work override it. */
    open fun cancelPending() {}
}
