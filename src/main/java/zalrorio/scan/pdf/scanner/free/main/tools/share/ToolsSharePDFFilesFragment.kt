/*
 * Creates its share adapter once, and only when the hosting activity is available. Each selection
 * change from the adapter goes on to the listener taken from the host. onAttach takes that
 * listener, the host listener and the tools helper from the context, so the activity adding this
 * page should implement them.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Context
import app.merge.sort.ToolsProvider
import app.tools.click.FileListAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment

/** The PDF files page of the share tool: the device's PDFs, checked in [ToolsSharePDFFileAdapter]. */
class ToolsSharePDFFilesFragment : BaseToolsPDFFilesFragment() {

    @get:JvmName("getShareAdapter")
    var adapter: ToolsSharePDFFileAdapter? = null
        private set

    override fun createAdapter(): FileListAdapter<*>? {
        if (adapter == null) {
            // Without an activity, null is returned and a later call tries again.
            val ctx = getBaseActivity() ?: return null
            // selectionListener is read when a change happens, not when the adapter is built.
            adapter = ToolsSharePDFFileAdapter(ctx, this) { selectionListener?.onSelectionChanged() }
        }
        return adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        selectionListener = context as? ToolsSharePDFFileAdapter.OnSelectionChangedListener
        (context as? HostListener)?.let { listener = it }
        (context as? ToolsProvider)?.getTools()?.let { toolsHelper = it }
    }
}
