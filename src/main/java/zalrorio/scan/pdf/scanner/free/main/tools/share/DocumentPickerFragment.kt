/*
 * Lists the stored AI documents for picking and keeps the picks across recreation by document id.
 * onCreate reads the saved ids, initViews builds the adapter and maps the ids back to documents,
 * and onSaveInstanceState writes the current picks again. Selection changes are forwarded to
 * selectionListener, and checked changes switch between the list and the not-found view before
 * reaching callback.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tools.click.BaseFragment
import app.tools.click.BaseRecyclerAdapter
import app.tools.click.CheckedListener
import app.filedata.FileDataRepo
import documents.DocumentUtils
import zalrorio.scan.pdf.scanner.free.R

/**
 * Fragment hiển thị danh sách tài liệu, cho phép chọn.
 */
class DocumentPickerFragment : BaseFragment(), CheckedListener {

    @JvmField
    var recyclerView: RecyclerView? = null

    lateinit var viewEmpty: View

    lateinit var fileNotFound: View

    /**
     * Stays null when there are no documents, so clearSelection returns null and nothing is saved.
     */
    var adapter: DocumentListAdapter? = null

    var selectionListener: DocumentListAdapter.SelectionListener? = null

    var callback: CheckedListener? = null

    /**
     * Filled in onCreate; it only takes effect if set before initViews builds the adapter.
     */
    var selectedDocIds: LongArray = LongArray(0)

    override fun getAdapter(): BaseRecyclerAdapter<*>? = adapter

    override fun getRecyclerView(): RecyclerView? = recyclerView

    /** Xóa tất cả lựa chọn đang active. */
    fun clearSelection(): Unit? {
        val adap = adapter ?: return null
        adap.selectedDocuments.clear()
        // The payload makes each row refresh only its selection indicator instead of being fully
        // rebound.
        adap.notifyItemRangeChanged(0, adap.items.size, "payload")
        return Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedDocIds = savedInstanceState?.getLongArray("state_selected_doc_ids") ?: LongArray(0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val selected = adapter?.getSelectedDocuments()
        // Nothing is written when nothing is picked, and onCreate then falls back to an empty
        // array.
        if (!selected.isNullOrEmpty()) {
            // Uses getSelectedDocuments, so while a query is set only picks still in the adapter's
            // items are saved.
            val ids = selected.map { it.documentId }
            outState.putLongArray("state_selected_doc_ids", ids.toLongArray())
        }
    }


    override fun initViews(context: Context) {
        recyclerView = findView(R.id.id_CoInRvDocumentList) as RecyclerView
        viewEmpty = findView(R.id.emptyView)
        fileNotFound = findView(R.id.ix_file_notfound)

        val aiDocs = DocumentUtils.sortAiDocuments(
            context,
            FileDataRepo.getInstance(context).aiDocuments
        )


        if (aiDocs.isEmpty()) {
            recyclerView!!.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            recyclerView!!.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
            recyclerView!!.layoutManager = LinearLayoutManager(context)
            adapter = DocumentListAdapter(
                context as FragmentActivity,
                ArrayList(aiDocs),
                object : DocumentListAdapter.SelectionListener {
                    // selectionListener is read on each call, so it can be assigned after the
                    // adapter is built.
                    override fun onSelectionChanged() {
                        selectionListener?.onSelectionChanged()
                    }
                },
                this@DocumentPickerFragment
            )
            recyclerView!!.adapter = adapter

            // ─── Khi có selectedDocIds do restore, set adapter.selectedDocuments ───
            if (selectedDocIds.isNotEmpty()) {
                val docById = aiDocs.associateBy { it.documentId }
                // Ids whose documents are gone from the repository are dropped, and the order
                // follows the saved ids; for example, saved [5, 9, 7] with only 5 and 7 present
                // gives [doc 5, doc 7].
                val selectedList = selectedDocIds.map { id -> docById[id] }.filterNotNull()
                if (selectedList.isNotEmpty()) {
                    adapter?.let { adap ->
                        if (selectedList.isNotEmpty()) {
                            adap.selectedDocuments.apply {
                                clear()
                                // Skips duplicates so a repeated saved id picks its document once.
                                selectedList.forEach { if (!contains(it)) add(it) }
                            }
                            adap.notifyItemRangeChanged(0, adap.items.size, "payload")
                        }
                    }
                    selectionListener?.onSelectionChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.cs_ix_fg_pick_doc

    /**
     * Checked shows the list and hides the not-found view, unchecked does the reverse, and then
     * the value is passed on unchanged to callback.
     */
    override fun onCheckedChange(checked: Boolean) {
        if (checked) {
            recyclerView?.visibility = View.VISIBLE
            fileNotFound.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.GONE
            fileNotFound.visibility = View.VISIBLE
        }
        callback?.onCheckedChange(checked)
    }

    override fun onAttachActivity(activity: FragmentActivity) {}



}
