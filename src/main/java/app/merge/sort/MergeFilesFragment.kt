/*
 * Shows the PDF file list for a merge and brings back an earlier selection. onCreate loads
 * selectedFiles from saved state or from the fragment arguments. showFiles copies password data
 * from those entries onto matching files, moves the matching files to the end in saved order, and
 * marks them selected in the adapter one time only. onSaveInstanceState writes the adapter's
 * current selection back under the same key. Host listeners are taken from the context in onAttach
 * and onViewCreated, and are cleared in onDestroyView.
 */
package app.merge.sort

import android.content.Context
import android.os.Bundle
import android.view.View
import app.dispatch3.CallbackDispatcher
import app.tools.click.CheckedListener
import app.tools.click.FileListAdapter
import compat.parcelableArrayListCompat as getParcelableArrayListCompat
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFFileAdapter
import paths.PathInfo as PathEntry
import convert.PdfPathConverter

class MergeFilesFragment : BaseToolsPDFFilesFragment() {

    /**
     * Built lazily in createAdapter and reused afterwards, so selection state lives in this one
     * instance.
     */
    var selectedAdapter: MergeFileAdapter? = null
    var callbacks: CheckedListener? = null
    /**
     * Becomes true after the restored selection has been pushed into the adapter, so later
     * showFiles calls do not overwrite the user's changes. onSaveInstanceState also reads it.
     */
    var selectionApplied = false

    /**
     * The order of these entries sets the order of the re-selected files at the end of the list.
     */
    var selectedFiles: List<PathEntry> = emptyList()

    override fun createAdapter(): FileListAdapter<*>? {
        if (selectedAdapter == null) {
            val ctx = getBaseActivity() ?: return null
            // The lambda reads selectionListener when it is called, not when it is created, so it
            // becomes a no-op while the listener is null.
            selectedAdapter = MergeFileAdapter(ctx, { selectionListener?.onSelectionChanged() }, this)
        }
        return selectedAdapter
    }

    override fun showFiles(list: ArrayList<MediaFileModel>, dispatcher: CallbackDispatcher) {
        // With nothing to restore, the list passes through unchanged.
        if (selectedFiles.isEmpty()) {
            super.showFiles(list, dispatcher)
            return
        }
        for (file in list) {
            // Matches on exact path equality only.
            val match = selectedFiles.find { it.path == file.filePath }
            if (match != null) {
                file.pwdStatus = match.pwdStatus
                file.pwd = match.password
            }
        }
        // Previously selected files are moved to the end, in their saved order
        val selectedPaths = selectedFiles.map { it.path }.toHashSet()
        val lookup = list.associateBy { it.filePath }
        // Saved entries with no matching file are dropped. For example, list [A,B,C] and saved
        // [C,A] give rest [B], reSelected [C,A] and combined [B,C,A].
        val reSelected = selectedFiles.mapNotNull { lookup[it.path] }
        val rest = list.filter { it.filePath !in selectedPaths }
        val combined = rest + reSelected

        // If no saved path matched, the flag stays false, so a later load can still apply the
        // selection.
        if (!selectionApplied && reSelected.isNotEmpty()) {
            val adapter = selectedAdapter
            if (adapter != null && reSelected.isNotEmpty()) {
                val selected = adapter.selectedFiles
                selected.clear()
                // The membership check stops the same file object being added twice when a path
                // appears twice in selectedFiles.
                reSelected.forEach { if (it !in selected) selected.add(it) }
                adapter.notifyItemRangeChanged(0, adapter.items.size, "payload")
            }
            selectionApplied = true
        }

        super.showFiles(ArrayList(combined), dispatcher)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        selectionListener = context as? ToolsSharePDFFileAdapter.OnSelectionChangedListener
        callbacks = context as? CheckedListener
        (context as? BaseToolsPDFFilesFragment.HostListener)?.let { listener = it }
        (context as? ToolsProvider)?.getTools()?.let { toolsHelper = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the
        // user's selection instead of the original preselection.
        this.selectedFiles = savedInstanceState?.getParcelableArrayListCompat<PathEntry>("state_selected_files")
            ?: arguments?.getParcelableArrayListCompat<PathEntry>("arg_preselect_files")
            ?: emptyList()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        selectedAdapter?.let {
            // An empty selection is saved too once the earlier selection has been applied (or
            // there was none), so after recreation the argument preselection does not come back.
            // Until then the pending selection is kept.
            val list = it.selectedFiles.map(PdfPathConverter::toPathEntry)
                .takeIf { l -> l.isNotEmpty() || selectionApplied || selectedFiles.isEmpty() } ?: selectedFiles
            // Nothing is saved while the adapter does not exist, so recreation then falls back to
            // the arguments.
            outState.putParcelableArrayList("state_selected_files", ArrayList(list))
        }
    }

    override fun onCheckedChange(checked: Boolean) {
        super.onCheckedChange(checked)
        callbacks?.onCheckedChange(checked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = context
        // Listeners are read again here because onDestroyView nulls them, and a view can be
        // recreated without a new onAttach.
        selectionListener = ctx as? ToolsSharePDFFileAdapter.OnSelectionChangedListener
        callbacks = ctx as? CheckedListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        selectionListener = null
        callbacks = null
    }

}
