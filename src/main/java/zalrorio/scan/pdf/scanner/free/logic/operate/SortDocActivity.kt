/*
 * Reorders documents by dragging: initData turns the ids into documents in the adapter, the
 * ItemTouchHelper moves them within adapter.items, and docList exposes that order to the done
 * handler. Long-press dragging is off, so a drag starts only where DocListAdapter, which is given
 * the helper, starts it. Only vertical drags are allowed and swiping does nothing.
 */
package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiDocument
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.filedata.FileDataRepo
import app.tools.click.ViewActionHandler2
import sortlist.DocListAdapter
import zalrorio.scan.pdf.scanner.free.R

/**
 * Puts documents (ids in extra "a", an ArrayList of Long) in a new order by dragging their
 * handles; done returns the ids in that order under "a" with RESULT_OK.
 */
class SortDocActivity : BaseAppActivity() {

    private lateinit var adapter: DocListAdapter

    /** The documents in the order shown. */
    val docList: List<AiDocument> get() = adapter.items

    override fun getLayoutId(): Int = R.layout.activity_tools_edit_merge_sort_doc

    override fun initViews() {
        lateinit var touchHelper: ItemTouchHelper
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // Targets at or past the end are refused, e.g. with 3 documents a move to position
                // 3 returns false and nothing changes.
                if (to.adapterPosition >= adapter.items.size || from.adapterPosition >= adapter.items.size) return false
                adapter.moveItem(from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun isLongPressDragEnabled(): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        // The adapter receives the helper so that its handles can start drags; the callback reads
        // adapter only during a drag, after this assignment.
        adapter = DocListAdapter(this, touchHelper, null)
        val list = findViewById<RecyclerView>(R.id.merge_sort_doc_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        touchHelper.attachToRecyclerView(list)
        findViewById<View>(R.id.merge_sort_doc_back).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.merge_sort_doc_ok).setText(R.string.pdf_setting_done)
        ViewUtils.setOnClick(findViewById(R.id.merge_sort_doc_ok)) { ViewActionHandler2(this, 9).invoke(it) }
    }

    override fun initData() {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val ids = intent.getSerializableExtra("a") as? ArrayList<Long> ?: arrayListOf()
        val repo = FileDataRepo.getInstance(this)
        // Ids with no document are dropped; the result is copied into a new ArrayList that the
        // adapter holds as its items.
        adapter.items = ArrayList(ids.mapNotNull { repo.findAiDocumentById(it) })
        @Suppress("NotifyDataSetChanged")
        adapter.notifyDataSetChanged()
    }
}
