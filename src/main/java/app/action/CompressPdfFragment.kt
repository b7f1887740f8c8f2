/*
 * Hosts the PDF list for the compression tool and keeps the user's selection across recreation.
 * The adapter is built once and then reused. Its selectedItems is saved as original paths in
 * onSaveInstanceState, read back in onCreate, and matched against the loaded files in the first
 * showFiles that finds any. refreshSelection prunes changed files and rebinds the visible rows
 * with a payload, and CompressActionHelper forwards row events to the owning activity.
 */
package app.action

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch3.CallbackDispatcher
import app.tools.click.FileListAdapter
import java.io.File
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity

class CompressPdfFragment : BaseToolsPDFFilesFragment() {

    var compressAdapter: CompressFileAdapter? = null
    var compressActivity: ToolsCompressPDFActivity? = null
    /**
     * Set once saved paths have been matched to loaded files, so a successful restore is not
     * repeated.
     */
    var selectionRestored = false
    var savedPaths = emptyArray<String>()

    /**
     * Returns null while no activity is attached; a later call then builds the adapter.
     */
    override fun createAdapter(): FileListAdapter<*>? {
        if (compressAdapter == null) {
            val mActivity = getBaseActivity()
            if (mActivity != null) {
                compressAdapter = CompressFileAdapter(mActivity, CompressActionHelper(this), this)
            }
        }
        return compressAdapter
    }

    /**
     * Does nothing with an empty list or no RecyclerView. The count includes both ends: first 3
     * and last 9 give 7 rows, rebound with a payload so only thumbnails, marks and names refresh.
     */
    override fun refreshSelection() {
        val currentAdapter = compressAdapter
        if ((currentAdapter?.items?.size ?: 0) > 0) {
            val recyclerView = recyclerView
            if (recyclerView != null) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                compressAdapter?.removeMissingFiles()
                compressAdapter?.notifyItemRangeChanged(
                    firstVisible, lastVisible - firstVisible + 1, "mayNoNeedRefresh"
                )
                compressActivity?.updateSelectionState()
            }
        }
    }

    override fun showFiles(fileList: ArrayList<MediaFileModel>, callback: CallbackDispatcher) {
        if (!selectionRestored) {
            val restorePaths = savedPaths
            if (restorePaths.isNotEmpty()) {
                // Lookups by filePath go through a set, so each loaded file costs one hash check.
                val pathSet = restorePaths.toHashSet()
                val selectedFiles =
                    ArrayList<MediaFileModel>().also { filtered ->
                        for (file in fileList) {
                            if (pathSet.contains(file.filePath)) {
                                filtered.add(file)
                            }
                        }
                    }
                val selectedPdfs =
                    ArrayList<PdfCompressModel>(selectedFiles.size).also { result ->
                        for (file in selectedFiles) {
                            val pdf = DocumentView.toCompressModel(file)
                            // Records the current size so removeMissingFiles keeps the selection
                            // until the file changes.
                            pdf.originFileSize = File(pdf.originPath).length()
                            result.add(pdf)
                        }
                    }

                if (selectedPdfs.isNotEmpty()) {
                    val currentAdapter = compressAdapter
                    if (currentAdapter != null && selectedPdfs.isNotEmpty()) {
                        // Replaces any selection made before the restore, skipping duplicates.
                        with(currentAdapter.selectedItems) {
                            clear()
                            for (pdf in selectedPdfs) {
                                if (!contains(pdf)) {
                                    add(pdf)
                                }
                            }
                        }
                        currentAdapter.notifyItemRangeChanged(
                            0,
                            currentAdapter.items.size,
                            "payload"
                        )
                    }
                    // Left false when no saved path matched, so the next showFiles tries again.
                    selectionRestored = true
                    compressActivity?.updateSelectionState()
                }
            }
        }
        super.showFiles(fileList, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This key must match the one written in onSaveInstanceState.
        savedPaths = savedInstanceState?.getStringArray("state_selected_paths") ?: emptyArray()
        super.onCreate(savedInstanceState)
    }

    /**
     * Writes the key only when something is selected; without it, onCreate reads an empty array.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val currentAdapter = compressAdapter
        if (currentAdapter != null) {
            val selectedItems = currentAdapter.selectedItems
            if (selectedItems.isNotEmpty()) {
                outState.putStringArray(
                    "state_selected_paths",
                    selectedItems.map { it.originPath }.toTypedArray()
                )
            }
        }
    }

    /**
     * Forwards row events to the owning activity, which is looked up on each call and may be
     * absent.
     */
    class CompressActionHelper(
        private val fragment: CompressPdfFragment
    ) {

        /**
         * Returns false without an activity, otherwise the result of CompressUtil.prepareCompress
         * with its flag set to true.
         */
        suspend fun onPdfCompressSelected(pdf: PdfCompressModel): Boolean {
            val mActivity = fragment.compressActivity ?: return false
            return CompressUtil.prepareCompress(mActivity, pdf, true)
        }

        fun refreshActivityUi() {
            fragment.compressActivity?.updateSelectionState()
        }
    }
}
