/*
 * Decides which category headers in the search screen's empty-text layout to show, based on what
 * actually exists. run walks the folder tree breadth-first from the root and collects every
 * descendant folder and every document. It loads local files if needed, then scans document pages
 * for notes and detected OCR text. Each header is shown or hidden to match, and searchResultView
 * ends up visible only if some header is visible. Last, it logs an analytics event for each header
 * that ended up visible.
 */
package app.move

import android.view.View
import app.analytics.AnalyticsTracker
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import ai.folder.AiDocument
import ai.folder.AiFolder
import java.util.ArrayList
import java.util.LinkedList
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

class SearchTypesJob(
    private val activity: SearchActivity,
) {

    suspend fun run() {
        val childFolders = mutableListOf<AiFolder>()

        val childDocuments = mutableListOf<AiDocument>()
        // The queue drives the breadth-first walk. The root is never added to childFolders, but
        // its documents are. Example: root holds folders A and B, and A holds C, so childFolders
        // becomes [A, B, C].
        val mJobQueue = LinkedList<AiFolder>().apply {
            add(FileDataRepo.getInstance(activity).rootFolder)
        }
        // Collect every folder and document below the root folder
        while (mJobQueue.peek() != null) {
            val parentFolder: AiFolder = mJobQueue.pop()
            // Copying into a new ArrayList means the loop walks a snapshot of the child list
            // rather than the live one.
            for (f in ArrayList(parentFolder.aiFolderList)) {
                mJobQueue.add(f)
                childFolders.add(f)
            }
            childDocuments.addAll(ArrayList(parentFolder.aiDocumentList))
        }
        // The result view is hidden first. Each header that turns visible shows it again, so it
        // stays hidden when every header is hidden or missing.
        activity.searchResultView?.visibility = View.GONE
        val folderHeaderView: View? =
            activity.searchTextEmptyLayout.findViewById(R.id.folder_layout)
        folderHeaderView?.let {
            it.visibility = if (childFolders.size > 0) {
                activity.searchResultView?.visibility = View.VISIBLE
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Local files are loaded here so the local media check below reads a filled localFiles.
        if (!activity.isLocalFilesLoaded) {

            activity.loadLocalFiles()
        }
        val docHeaderView: View? = activity.searchTextEmptyLayout.findViewById(R.id.space_layout)
        docHeaderView?.let {
            it.visibility = if (childDocuments.size > 0) {
                activity.searchResultView?.visibility = View.VISIBLE
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        val localMediaHeaderView: View? =
            activity.searchTextEmptyLayout.findViewById(R.id.local_media_layout)
        localMediaHeaderView?.let {
            it.visibility = if (activity.localFiles.isNotEmpty()) {
                activity.searchResultView?.visibility = View.VISIBLE
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Both flags start false and only ever flip to true. The scan ends as soon as both are
        // set. If either kind never appears, every page of every document is checked.
        var hasNotes = false
        var isDetectText = false
        for (doc: AiDocument in ArrayList(childDocuments)) {
            for (file in ArrayList(doc.fileList)) {
                if (!isDetectText) {
                    // A missing ocrResult or a null detectText counts as no text. An empty but
                    // non-null detectText still counts.
                    if (file.ocrResult?.detectText != null) {
                        isDetectText = true
                    }

                }
                if (!hasNotes) {
                    // Null and empty notes both count as no note.
                    if (!file.note.isNullOrEmpty()) {
                        hasNotes = true
                    }
                }
                // This break leaves only the page loop, so the same test is repeated after it to
                // stop the document loop too.
                if (hasNotes && isDetectText) {
                    break
                }
            }
            if (hasNotes && isDetectText) {
                break
            }
        }

        val notesHeaderView: View? =
            activity.searchTextEmptyLayout.findViewById(R.id.notes_layout)
        notesHeaderView?.let {
            it.visibility = if (hasNotes) {
                activity.searchResultView?.visibility = View.VISIBLE
                View.VISIBLE
            } else {
                View.GONE
            }

        }


        val ocrHeaderView: View? = activity.searchTextEmptyLayout.findViewById(R.id.ocr_layout)
        ocrHeaderView?.let {
            // The OCR header needs detected text on some page and also OCR being available in
            // AppSettings. Text found while OCR is unavailable still hides it.
            val isShow = if (isDetectText && AppSettings.getInstance(activity).isOcrAvailable(activity)) {
                activity.searchResultView?.visibility = View.VISIBLE
                View.VISIBLE
            } else {
                View.GONE
            }
            it.visibility = isShow


        }
        // The events are driven by reading back the visibilities just set. A header view missing
        // from the layout is null, so it logs nothing.
        if (folderHeaderView?.visibility == View.VISIBLE) {
            AnalyticsTracker.logAction("search", "search_folder_show")
            AnalyticsTracker.logAction("homepage", "home_search_show_folder")
        }
        if (docHeaderView?.visibility == View.VISIBLE) {
            AnalyticsTracker.logAction("search", "search_docs_show")
            AnalyticsTracker.logAction("homepage", "home_search_show_scan")
        }
        if (localMediaHeaderView?.visibility == View.VISIBLE) {
            // Local media logs only the homepage event, with no matching search event.
            AnalyticsTracker.logAction("homepage", "home_search_show_local")
        }
        if (ocrHeaderView?.visibility == View.VISIBLE) {
            AnalyticsTracker.logAction("search", "search_ocr_show")
            AnalyticsTracker.logAction("homepage", "home_search_show_ocr")
        }
        if (notesHeaderView?.visibility == View.VISIBLE) {
            // Notes log only a search event, with no homepage event.
            AnalyticsTracker.logAction("search", "search_notes_show")
        }

    }

}
