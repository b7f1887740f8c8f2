/*
 * Loads one document's pages, ordered by pageOrder, into a three-column grid, lets any page be
 * dragged in four directions, and on done writes each page's list index back as its pageOrder.
 * Only pages whose index changed are saved through FileDataRepo. When there is no document for the
 * id, the screen closes before anything is set up.
 */
package zalrorio.scan.pdf.scanner.free.logic.operate

import android.app.Activity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.filedata.FileDataRepo
import signature.ActionClickListener
import sortlist.SortFileAdapter
import zalrorio.scan.pdf.scanner.free.R

/**
 * Puts the pages of a document (id in extra "a") in a new order: a long press picks a page up and
 * a drag moves it. Done stores the order as the pages' page order and answers RESULT_OK.
 */
class SortFileActivity : BaseAppActivity() {

    lateinit var adapter: SortFileAdapter

    override fun getLayoutId(): Int = R.layout.activity_tools_edit_merge_sort_doc

    override fun initViews() {
        val document = FileDataRepo.getInstance(this).findAiDocumentById(intent.getLongExtra("a", -1L))
        // Returning here leaves adapter unset and the buttons without listeners, so nothing can
        // reach saveOrder.
        if (document == null) {
            finish()
            return
        }
        adapter = SortFileAdapter(this, document.isFirstOnTop(this))
        // sortedBy is stable, so pages with equal pageOrder keep their list order; each page is
        // wrapped in its own SortFileItem.
        document.fileList.sortedBy { it.pageOrder }.mapTo(adapter.items) { SortFileAdapter.SortFileItem().apply { file = it } }
        val list = findViewById<RecyclerView>(R.id.merge_sort_doc_list)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0
        ) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                val fromPos = from.adapterPosition
                val toPos = to.adapterPosition
                // NO_POSITION (-1) and positions past the end refuse the move.
                if (fromPos < 0 || toPos < 0 || fromPos >= adapter.items.size || toPos >= adapter.items.size) return false
                // Remove then insert at the target: with A,B,C,D, a move from 0 to 2 gives
                // B,C,A,D.
                adapter.items.add(toPos, adapter.items.removeAt(fromPos))
                // Only this one move is announced, so the other cells are not rebound here.
                adapter.notifyItemMoved(fromPos, toPos)
                return true
            }

            override fun clearView(rv: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(rv, viewHolder)
                // the page numbers follow the new places
                rv.post(app.tasks2.DispatchRunnable(this@SortFileActivity, 5))
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(list)
        findViewById<android.view.View>(R.id.merge_sort_doc_back).setOnClickListener(ActionClickListener(this, 5))
        findViewById<android.view.View>(R.id.merge_sort_doc_ok).setOnClickListener { saveOrder() }
    }

    override fun initData() {}

    private fun saveOrder() {
        val repo = FileDataRepo.getInstance(this)
        // Items without a file are skipped, so the indices count pages only. From A0,B1,C2,D3
        // reordered to B,C,A,D, B becomes 0, C becomes 1 and A becomes 2, and those three are
        // written; D keeps 3 and is not.
        adapter.items.mapNotNull { it.file }.forEachIndexed { index, page ->
            if (page.pageOrder != index) {
                page.pageOrder = index
                repo.updateAiFile(page)
            }
        }
        // RESULT_OK is sent even when no page's order changed.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
