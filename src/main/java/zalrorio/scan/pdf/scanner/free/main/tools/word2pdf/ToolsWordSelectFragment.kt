package zalrorio.scan.pdf.scanner.free.main.tools.word2pdf

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.dispatch6.DeferredAction
import app.tools.click.FileListAdapter
import files.media.MediaFileModel
import files.scan.AllMediaRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectAdapter

/**
 * The list page of the Word pickers: the device's stored Word files (type 2 of [AllMediaRepo]),
 * shown by a [Word2PdfAdapter]; a tapped file goes to [itemActionListener].
 */
class ToolsWordSelectFragment : BaseToolsPDFFilesFragment() {
    var adapter: Word2PdfAdapter? = null
    var itemActionListener: ToolsPDFSelectAdapter.OnItemActionListener? = null

    override fun createAdapter(): FileListAdapter<*>? {
        if (adapter == null) {
            adapter = getBaseActivity()?.let { Word2PdfAdapter(it, this) }
        }
        return adapter
    }

    /** Shows the loading state and lists the stored Word files. */
    override fun loadFiles(activity: FragmentActivity) {
        viewLoading.visibility = View.VISIBLE
        viewEmpty.visibility = View.GONE
        fileNotFound.visibility = View.GONE
        lifecycleScope.launch {
            val words = withContext(Dispatchers.IO) {
                AllMediaRepo.getInstance().queryMediaFiles(activity, listOf(2))
            }
            if (view != null) DeferredAction(1, this@ToolsWordSelectFragment, ArrayList(words)).run()
        }
    }

    /** A finished scan lists the Word files again. */
    override fun onFilesScanned(files: List<MediaFileModel>, silent: Boolean) {
        activity?.let { loadFiles(it) }
    }
}
