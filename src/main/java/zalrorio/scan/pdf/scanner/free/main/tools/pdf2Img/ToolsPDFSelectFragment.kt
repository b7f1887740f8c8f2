package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

import app.tools.click.FileListAdapter
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment

class ToolsPDFSelectFragment : BaseToolsPDFFilesFragment() {
    var adapter: ToolsPDFSelectAdapter? = null
    var itemActionListener: ToolsPDFSelectAdapter.OnItemActionListener? = null


    /**
     * The adapter is created once and reused. While getBaseActivity() returns null it stays null,
     * and creation is retried on the next call.
     */
    override fun createAdapter(): FileListAdapter<out Any?>? {
        if (adapter == null) {
            adapter = getBaseActivity()?.let {
                ToolsPDFSelectAdapter(it, { hasData ->
                    updateEmptyState(hasData)
                }, this)
            }
        }
        return adapter

    }

    /** The checked files; this page checks none (a tap opens the file at once), so it is empty. */
    fun getSelectedFiles(): ArrayList<MediaFileModel> = ArrayList()
}
