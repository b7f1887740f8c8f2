/*
 * Shows the repository's documents, ordered by sortAiDocuments, in a checkable list and keeps the
 * selected document ids across recreation. onCreate reads the ids before initViews builds the
 * adapter. Saved state is read first, then the preselect argument. Preselected documents are moved
 * to the end of the list and marked selected in the adapter. Item changes reach the host through
 * selectionListener, and check changes reach it through onCheckedChange and parentListener.
 * onAttach takes both listeners from the host context and onDetach clears them.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge

import app.ai.file.sortAiDocuments
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiDocument
import app.filedata.FileDataRepo
import app.tools.click.BaseFragment
import app.tools.click.BaseRecyclerAdapter
import app.tools.click.CheckedListener
import zalrorio.scan.pdf.scanner.free.R

/** Lets the user choose documents to merge from the app's document list. */
class PdfMergeSelectionFragment : BaseFragment(), CheckedListener {

    private var recyclerView: RecyclerView? = null
    lateinit var viewEmpty: View
    lateinit var fileNotFound: View
    private var adapter: FileListAdapter? = null
    var selectionListener: FileListAdapter.ItemChangeListener? = null
    var parentListener: CheckedListener? = null

    /**
     * These are the ids to select when the list is built. Their order sets the order of the
     * preselected block at the end of the list.
     */
    private var selectedDocIds: LongArray = longArrayOf()

    override fun getLayoutId(): Int = R.layout.fragment_files_base

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? casts leave a listener null when the host lacks that interface, and every call
        // through a null listener is skipped.
        selectionListener = context as? FileListAdapter.ItemChangeListener
        parentListener = context as? CheckedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a missing key falls back to the argument, so a saved empty array still means no
        // selection.
        selectedDocIds = savedInstanceState?.getLongArray(STATE_SELECTED_DOC_IDS)
            ?: arguments?.getLongArray(ARG_PRESELECT_DOC_IDS)
            ?: longArrayOf()
    }

    override fun onDetach() {
        super.onDetach()
        selectionListener = null
        parentListener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An empty selection is written too, so after recreation onCreate does not fall back to
        // the preselect argument ids. Without an adapter the current ids are kept.
        val selected = adapter?.selectedItems?.toList()
        outState.putLongArray(
            STATE_SELECTED_DOC_IDS,
            selected?.map { it.documentId }?.toLongArray() ?: selectedDocIds
        )
    }

    override fun onAttachActivity(activity: FragmentActivity) {}

    override fun initViews(context: Context) {
        val rv = findView(R.id.list_view) as RecyclerView
        recyclerView = rv
        viewEmpty = findView(R.id.view_empty)
        fileNotFound = findView(R.id.file_not_found)

        val list = FileDataRepo.getInstance(context).aiDocuments
        val docs = sortAiDocuments(context, list)
        // With no documents the list is hidden and the adapter stays null, so onSaveInstanceState
        // keeps selectedDocIds unchanged. fileNotFound has already been assigned above this point.
        if (docs.isEmpty()) {
            rv.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
            return
        } else {
            rv.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }

        rv.layoutManager = LinearLayoutManager(context)

        val selectedIds = selectedDocIds
        // This set gives fast membership checks when the list is split below.
        val selectedIdSet = selectedIds.toHashSet()

        // The initial capacity is at least 16. If two documents share an id, the later one wins.
        val docsById = HashMap<Long, AiDocument>(maxOf(16, docs.size)).apply {
            for (doc in docs) this[doc.documentId] = doc
        }
        // Ids with no matching document are dropped and id order is kept. For example, ids [7, 3,
        // 99] with documents 3 and 7 give [doc7, doc3].
        val preselected = selectedIds.asList().mapNotNull { docsById[it] }

        // Unselected documents first, then the preselected ones
        val adapterList = ArrayList<AiDocument>(docs.size)
        for (doc in docs) {
            if (doc.documentId !in selectedIdSet) adapterList.add(doc)
        }
        adapterList.addAll(preselected)

        // The inner listener reads selectionListener each time it fires, so it follows attach and
        // detach. The fragment itself is the CheckedListener.
        adapter = FileListAdapter(
            context as FragmentActivity,
            adapterList,
            object : FileListAdapter.ItemChangeListener {
                override fun onItemsChanged() {
                    selectionListener?.onItemsChanged()
                }
            },
            this
        )
        rv.adapter = adapter
        if (preselected.isNotEmpty()) {
            // This replaces any adapter selection with the preselected documents, skipping
            // duplicates. It then rebinds every row with a payload so the adapter can do a partial
            // bind.
            adapter?.let { fileAdapter ->
                val selected = fileAdapter.selectedItems
                selected.clear()
                for (doc in preselected) {
                    if (!selected.contains(doc)) selected.add(doc)
                }
                fileAdapter.notifyItemRangeChanged(0, fileAdapter.items.size, "payload")
            }
            // The host is told once, because the selection was changed by editing selectedItems
            // directly.
            selectionListener?.onItemsChanged()
        }
    }

    override fun getRecyclerView(): RecyclerView? = recyclerView

    override fun getAdapter(): BaseRecyclerAdapter<*>? = adapter

    /**
     * true shows the list and hides fileNotFound, and false does the reverse. The value is then
     * forwarded to the host. fileNotFound is lateinit, so a call before initViews throws.
     */
    override fun onCheckedChange(checked: Boolean) {
        if (checked) {
            recyclerView?.visibility = View.VISIBLE
            fileNotFound.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.GONE
            fileNotFound.visibility = View.VISIBLE
        }
        parentListener?.onCheckedChange(checked)
    }

    companion object {
        private const val ARG_PRESELECT_DOC_IDS = "arg_preselect_doc_ids"
        private const val STATE_SELECTED_DOC_IDS = "state_selected_doc_ids"
    }
}
