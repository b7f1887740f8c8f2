/*
 * Shows the stored AiDocuments, sorted by sortAiDocuments, in a RecyclerView, or an empty view
 * when there are none. initViews builds the adapter once, with a copy of the sorted list and a
 * listener that reads itemClickListener at click time. Because of that, the host can set or
 * replace itemClickListener after the views are built. onCheckedChange switches between the list
 * and a not-found view, and relies on initViews having run first, since fileNotFoundView is
 * force-unwrapped.
 */
package app.presenter

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.sortAiDocuments
import app.filedata.FileDataRepo
import app.tools.click.BaseFragment
import app.tools.click.BaseRecyclerAdapter
import app.tools.click.CheckedListener
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.R

class FileListFragment : BaseFragment(), CheckedListener {
    @JvmField
    var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var fileNotFoundView: View? = null
    private var adapter: FileListAdapter? = null
    /**
     * When this is null at click time, the click is dropped.
     */
    var itemClickListener: FileListAdapter.OnItemClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.tool_fragment_recent_file
    }

    override fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun getAdapter(): BaseRecyclerAdapter<*>? {
        return adapter
    }

    override fun onAttachActivity(activity: FragmentActivity) {
    }

    override fun initViews(context: Context) {
        recyclerView = findView(R.id.recyclerView) as RecyclerView
        emptyView = findView(R.id.emptyView)
        fileNotFoundView = findView(R.id.tvFileNotFound)

        val repo = FileDataRepo.getInstance(context)
        val documents = sortAiDocuments(context, repo.aiDocuments)
        // When there are no documents the adapter is never created, so getAdapter returns null.
        if (documents.isEmpty()) {
            recyclerView!!.setVisibility(View.GONE)
            emptyView!!.setVisibility(View.VISIBLE)
        } else {
            // recycler view
            recyclerView!!.setVisibility(View.VISIBLE)
            emptyView!!.setVisibility(View.GONE)
            recyclerView!!.setLayoutManager(LinearLayoutManager(context))

            val listener: FileListAdapter.OnItemClickListener = object : FileListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, doc: AiDocument?) {
                    if (itemClickListener != null) {
                        itemClickListener!!.onItemClick(position, doc)
                    }
                }
            }

            // The context must be a FragmentActivity, or this cast throws a ClassCastException.
            adapter = FileListAdapter(
                (context as FragmentActivity),
                ArrayList<AiDocument>(documents),
                listener,
                this
            )

            recyclerView!!.setAdapter(adapter)
        }
    }

    /**
     * true shows the list and hides the not-found view; false does the reverse. recyclerView is
     * null-checked here, but fileNotFoundView is not.
     */
    override fun onCheckedChange(check: Boolean) {
        if (check) {
            recyclerView?.setVisibility(View.VISIBLE)
            fileNotFoundView!!.visibility = View.GONE
        } else {
            recyclerView?.setVisibility(View.GONE)
            fileNotFoundView!!.visibility = View.VISIBLE
        }
    }
}
