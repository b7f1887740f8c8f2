package zalrorio.scan.pdf.scanner.free.main.tools.edit

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.ActionClickListenerP
import app.base2.BaseAppActivity
import app.clicks.MergeSortAiDocsCoroutine
import app.compat.ViewUtils
import app.dialog6.RenameFileDialog
import app.filedata.FileDataRepo
import app.ui.actions.ClickHandler
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import kotlinx.coroutines.launch
import sortlist.DocListAdapter
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity

/**
 * Puts the scanned documents to merge (ids in extra "a") in order: rows are dragged by their
 * handle, the footer adds documents, and merge asks for the new document's name
 * ([RenameFileDialog]) before [MergeSortAiDocsCoroutine] joins their pages into it.
 */
class ToolsEditMergeSortDocActivity : BaseAppActivity() {

    /** Told when the list's footer asks for more documents. */
    interface MergeSortDocListener {
        fun onAddClick()
    }

    /** The rename dialog's answer: a confirmed name starts the merge. */
    class Callback(private val activity: ToolsEditMergeSortDocActivity) : RenameFileDialog.Callback {
        override fun onSaveEnabled(enabled: Boolean) {}

        override fun onRenamed(name: String, isSuccess: Boolean) {
            if (!isSuccess) return
            // The picker and the home list (request 3477) close and refresh on a finished merge.
            activity.setResult(Activity.RESULT_OK)
            activity.launch {
                MergeSortAiDocsCoroutine(ArrayList(activity.sortAdapter.items), activity, name, activity.currentFolder)
                    .run(activity)
            }
        }
    }

    val fileDataRepo by lazy { UiActionFunction(this as Any, 14).invoke() as FileDataRepo }
    val sortAdapter by lazy { UiTaskDispatcher(this, 9).invoke() as DocListAdapter }
    lateinit var touchHelper: ItemTouchHelper

    /** Where the merged document goes: the first document's folder. */
    val currentFolder: AiFolder
        get() = sortAdapter.items.firstOrNull()?.let { fileDataRepo.findAiFolderByPath(it.dirPath) }
            ?: fileDataRepo.rootFolder

    fun currentFolder(): AiFolder = currentFolder

    /** Makes names unique within a folder. */
    fun fileNameHelper(): FileDataRepo.StorageRepositoryCompanion = FileDataRepo.instanceProvider

    override fun getLayoutId(): Int = R.layout.activity_tools_edit_merge_sort_doc

    override fun initViews() {
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // The footer neither moves nor takes a row's place.
                if (to.adapterPosition >= sortAdapter.items.size || from.adapterPosition >= sortAdapter.items.size) return false
                sortAdapter.moveItem(from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun isLongPressDragEnabled(): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        val list = findViewById<RecyclerView>(R.id.merge_sort_doc_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = sortAdapter
        touchHelper.attachToRecyclerView(list)
        ViewUtils.setOnClick(findViewById<View>(R.id.merge_sort_doc_back)) { ActionClickListenerP(this, 8).invoke(it) }
        // Kind 29 is ClickHandler's last branch: the space check, then the name of the merge.
        ViewUtils.setOnClick(findViewById<View>(R.id.merge_sort_doc_ok)) { ClickHandler(this, 29).invoke(it) }
    }

    override fun initData() {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val ids = intent.getSerializableExtra("a") as? ArrayList<Long> ?: arrayListOf()
        showDocuments(ids)
    }

    private fun showDocuments(ids: List<Long>) {
        sortAdapter.items = ArrayList(ids.mapNotNull { fileDataRepo.findAiDocumentById(it) })
        @Suppress("NotifyDataSetChanged")
        sortAdapter.notifyDataSetChanged()
        findViewById<View>(R.id.merge_sort_doc_ok).isEnabled = sortAdapter.items.size > 1
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3478 is the picker opened by the footer; its choice replaces the list.
        if (requestCode == 3478 && resultCode == Activity.RESULT_OK) {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val ids = data?.getSerializableExtra("a") as? ArrayList<Long>
            if (ids != null) showDocuments(ids)
        }
    }

    companion object {
        /** The sort list, whose footer opens the picker with the current documents chosen. */
        fun createSortAdapter(activity: ToolsEditMergeSortDocActivity): DocListAdapter =
            DocListAdapter(activity, activity.touchHelper, object : MergeSortDocListener {
                override fun onAddClick() {
                    val ids = activity.sortAdapter.items.map(AiDocument::documentId).toLongArray()
                    ToolsMergeFilesActivity.start(activity, ToolsMergeFilesActivity.MergeSource.SCAN, ids, null)
                }
            })
    }
}
