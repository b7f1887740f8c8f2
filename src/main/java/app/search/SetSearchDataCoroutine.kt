/*
 * Rebuilds the search result rows for a FileSearchAdapter and shows them in the activity's list.
 * It walks the folder tree from the repository root to gather folders and documents, takes the
 * adapter's media files, sorts folders and documents, then builds AdapterData rows chosen by
 * filterType and by whether the query is empty. The new rows replace adapter.items in place after
 * a DiffUtil pass against the old rows. The activity's list and not-found views are then toggled
 * to match, and a DispatchRunnable may be posted.
 */
package app.search

import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import ai.folder.AiDocument
import ai.folder.AiFolder
import app.ai.file.sortAiDocuments
import app.ai.file.sortFiles
import app.filedata.FileDataRepo
import app.imagecrop.OcrResult
import app.search.FileSearchAdapter.AdapterData
import app.tasks2.DispatchRunnable
import files.media.MediaFileModel
import highlight.highlightKeyword
import java.util.LinkedList

class SetSearchDataCoroutine(
    private val adapter: FileSearchAdapter,
    private val query: String,
    private val filterType: Int?,
    private val fullRefresh: Boolean
) {
    /**
     * adapter.query is read before it is overwritten, so isQueryChange is true only when the new
     * query equals the previous one; it later decides whether DispatchRunnable is posted.
     */
    operator fun invoke() {
        val isQueryChange = adapter.query == query
        adapter.query = query
        val searchQuery = adapter.query
        val context = adapter.context
        val activity = adapter.activity

        val temp = ArrayList<AdapterData>()
        val folders = ArrayList<AiFolder>()
        val documents = ArrayList<AiDocument>()
        val files = ArrayList<MediaFileModel>()

        //Load DocumentList and FolderList
        val queue = LinkedList<AiFolder>()
        // Breadth-first walk: the root's documents are collected, but the root itself is never
        // added to folders, and each subfolder is queued so its children are visited later. Each
        // child list is copied before iterating, so the loop reads a snapshot.
        queue.add(FileDataRepo.getInstance(context).rootFolder)
        while (queue.peek() != null) {
            val folder = queue.pop()
            for (item in ArrayList(folder.aiFolderList)) {
                queue.add(item)
                folders.add(item)
            }
            for (item in ArrayList(folder.aiDocumentList)) {
                documents.add(item)
            }
        }

        //Load MediaFileList
        files.addAll(adapter.files.filterNotNull())

        // Sorting happens before any filtering, so every filtered section keeps this order.
        val sortedDocumentList = sortAiDocuments(context, documents)
        val sortedFolderList = sortFiles(context, folders)

        // With an empty query, rows list everything of the chosen kind. A null or unlisted
        // filterType matches no branch, leaves temp empty and so shows the not-found layout.
        if (TextUtils.isEmpty(adapter.query)) {
            when (filterType) {
                1 -> {
                    for (folder in sortedFolderList) {
                        val data = AdapterData(3)
                        data.aiFolder = folder
                        data.fileNameSpanned = SpannableString(folder.displayName)
                        temp.add(data)
                    }
                }
                5 -> {
                    for (document in ArrayList(sortedDocumentList)) {
                        val data = AdapterData(4)
                        data.itemType = 4
                        data.aiDocument = document
                        data.fileNameSpanned = SpannableString(document.displayName)
                        temp.add(data)
                    }
                }
                // Notes filter: a document gets one row only if some file has a non-empty note,
                // and the first such note becomes its content text; documents without notes are
                // dropped.
                4 -> {
                    for (document in ArrayList(sortedDocumentList)) {
                        val data = AdapterData(4)
                        data.itemType = 4
                        data.aiDocument = document
                        data.fileNameSpanned = SpannableString(document.displayName)
                        for (file in document.fileList) {
                            if (!TextUtils.isEmpty(file.note)) {
                                data.fileContentSpanned = SpannableString(file.note)
                                temp.add(data)
                                break
                            }
                        }
                    }
                }
                // OCR filter: a document is listed at its first file with detected text. The
                // content shows that file's manual text when present, otherwise the detected text;
                // a file with both set shows the manual text.
                3 -> {
                    for (document in ArrayList(sortedDocumentList)) {
                        val data = AdapterData(4)
                        data.itemType = 4
                        data.aiDocument = document
                        data.fileNameSpanned = SpannableString(document.displayName)
                        for (file in document.fileList) {
                            val ocrResult = file.ocrResult
                            if (ocrResult?.detectText != null) {
                                data.fileContentSpanned =
                                    SpannableString(
                                        ocrResult?.manualText ?: ocrResult?.detectText ?: ""
                                    )
                                temp.add(data)
                                break
                            }
                        }
                    }
                }
                // Media files keep the order adapter.files holds them in, with nulls removed and
                // no sorting.
                6 -> {
                    for (file in ArrayList(files)) {
                        val data = AdapterData(6)
                        data.itemType = 6
                        data.pdfFile = file
                        data.fileNameSpanned = SpannableString(file.fileName)
                        temp.add(data)
                    }
                }
            }
        } else {
            // With a query, folder, document and media filtering is handed to the adapter's filter
            // methods, which return finished rows.
            when (filterType) {
                1 -> {
                    for (folder in ArrayList(adapter.filterFolders(sortedFolderList, adapter.query))) {
                        temp.add(folder)
                    }
                }
                5 -> {
                    for (document in ArrayList(adapter.filterDocuments(sortedDocumentList, adapter.query))) {
                        temp.add(document)
                    }
                }
                4 -> {
                    val searchText = adapter.query
                    val result = ArrayList<AdapterData>()
                    for (document in ArrayList(sortedDocumentList)) {
                        val data = AdapterData(4)
                        data.itemType = 4
                        data.aiDocument = document
                        data.fileNameSpanned = SpannableString(document.displayName)
                        var hasNote = false
                        var matched = false
                        for (file in ArrayList(document.fileList)) {
                            // The first file whose note contains the query, ignoring case, sets
                            // the highlighted content and ends the scan. hasNote is true only if
                            // an earlier file had a non-matching note, so when the first file
                            // matches, the name is not highlighted even if it also contains the
                            // query.
                            if (file.note.contains(searchText, true)) {
                                data.fileContentSpanned = highlightKeyword(file.note, searchText, false)
                                matched = true
                                break
                            }
                            if (file.note.length > 0) {
                                hasNote = true
                            }
                        }
                        // A name match only counts for documents that have a note
                        if (hasNote && document.displayName.contains(searchText, true)) {
                            data.fileNameSpanned = highlightKeyword(document.displayName, searchText, true)
                            matched = true
                        }
                        if (matched) {
                            result.add(data)
                        }
                    }
                    temp.addAll(result)
                }
                3 -> {
                    val searchText = adapter.query
                    val result = ArrayList<AdapterData>()
                    for (document in ArrayList(sortedDocumentList)) {
                        val data = AdapterData(4)
                        data.itemType = 4
                        data.aiDocument = document
                        data.fileNameSpanned = SpannableString(document.displayName)
                        var hasOcrText = false
                        var matched = false
                        for (file in ArrayList(document.fileList)) {
                            // Same flow as the notes filter, with OCR text in place of notes; for
                            // a matching file getOcrText is evaluated twice, once to test and once
                            // to highlight.
                            if (OcrResult.OcrResultJson.run { file.getOcrText() }.contains(searchText, true)) {
                                data.fileContentSpanned =
                                    highlightKeyword(OcrResult.OcrResultJson.run { file.getOcrText() }, searchText, false)
                                matched = true
                                break
                            }
                            if (OcrResult.OcrResultJson.run { file.hasOcrText() }) {
                                hasOcrText = true
                            }
                        }
                        // A name match only counts for documents that have recognized text
                        if (hasOcrText && document.displayName.contains(searchText, true)) {
                            data.fileNameSpanned = highlightKeyword(document.displayName, searchText, true)
                            matched = true
                        }
                        if (matched) {
                            result.add(data)
                        }
                    }
                    temp.addAll(result)
                }
                6 -> {
                    for (item in ArrayList(adapter.filterFiles(files, adapter.query))) {
                        temp.add(item)
                    }
                }
                else -> {
                    // Combined search for a null or other filterType. Each non-empty group is
                    // preceded by a header row of type 1, 2 or 5, and empty groups get no header,
                    // so when all three are empty no rows are shown at all.
                    val filterFolders = adapter.filterFolders(sortedFolderList, searchQuery)
                    val filterDocumentList = adapter.filterDocuments(sortedDocumentList, searchQuery)
                    val filterPdfList = adapter.filterFiles(files, searchQuery)

                    if (filterFolders.isNotEmpty()) {
                        val data = AdapterData(1)
                        data.itemType = 1
                        temp.add(data)
                        temp.addAll(filterFolders)
                    }
                    if (filterDocumentList.isNotEmpty()) {
                        val data = AdapterData(2)
                        data.itemType = 2
                        temp.add(data)
                        temp.addAll(filterDocumentList)
                    }
                    if (filterPdfList.isNotEmpty()) {
                        val data = AdapterData(5)
                        data.itemType = 5
                        temp.add(data)
                        temp.addAll(filterPdfList)
                    }
                }
            }
        }

        val old = adapter.items
        // calculateDiff finishes before old is cleared, so it compares the previous rows with the
        // new ones. items is then refilled in place, keeping the adapter's list instance.
        val diffResult = DiffUtil.calculateDiff(SearchDiffCallback(old, ArrayList(temp)))
        old.clear()
        old.addAll(temp)
        // Empty results refresh the whole adapter instead of dispatching the diff, then swap to
        // the not-found layout.
        if (temp.isEmpty()) {
            adapter.notifyDataSetChanged()
            activity.listRCV.visibility = View.GONE
            activity.notFoundLayout.visibility = View.VISIBLE
        } else {
            // fullRefresh rebinds every row. Otherwise only the diff's updates are dispatched, and
            // SearchDiffCallback reports every kept row as changed.
            if (fullRefresh) {
                adapter.notifyDataSetChanged()
            } else {
                diffResult.dispatchUpdatesTo(adapter)
            }
            activity.listRCV.visibility = View.VISIBLE
            activity.notFoundLayout.visibility = View.GONE
            // Skipped when the query is unchanged; otherwise the runnable is queued on the list
            // and runs after this call returns.
            if (!isQueryChange) {
                activity.listRCV.post(DispatchRunnable(activity, 4))
            }
        }
    }
}
