package zalrorio.scan.pdf.scanner.free.logic.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import sortlist.DragListener
import sortlist.ReorderCallback
import ai.folder.AiDocument
import app.adapter.DocumentListAdapter
import app.ai.AppConfig
import app.compat.setOnClick
import app.dispatch3.ActionDispatcher
import app.dispatch3.DispatchRunnable
import app.filedata.FileDataRepo
import app.fragment.ClickHandler
import app.share.BaseSubscriptionFragment
import app.share.SharePDFHelper
import app.ui.click.ClickActionHandler
import app.ui.click.DispatchingAction
import app.ui.dispatch.ActionInvoker
import app.ui.dispatch.ClickDispatcher2
import app.ui.dispatch.DialogActionListener
import app.ui.dispatch.UiActionDispatcher
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showMessage as showMessageOn

/**
 * The scanned document's page grid. It opens one document by id, shows its pages in a grid
 * ([DocumentListAdapter]) and switches to a select mode for sharing and page actions. The screens
 * it starts for a result (camera, picker, page viewer, signing) use [REQUEST_CODE]; coming back
 * from them reloads the document.
 */
class ViewDocActivity : BaseSubscriptionFragment(), FileActionDialog.Listener {

    /** The document shown; null until loaded, or when the id names no document. */
    var document: AiDocument? = null

    /** The page grid. */
    val adapter: DocumentListAdapter by lazy { DocumentListAdapter(this, this) }

    /** True while the sort guide dialog is on screen. */
    var isGuideShowing = false

    /** True when the screen was restored from saved state, so the first-open tip is not shown. */
    var isLoaded = false

    /** True once the edit tip has been shown. */
    var isTipShown = false

    /** The normal top bar (back and title). */
    val llTopBar: Lazy<Any?> = lazy(UiTaskDispatcher(this, 4))

    /** The select-mode top bar (selected count and select all). */
    val llSelectBar: Lazy<Any?> = lazy { UiActionFunction(target = this, mode = 11).invoke() }

    val tvSelectedTitle: Lazy<Any?> = lazy(UiActionDispatcher(this, 8))

    /** The select-all mark, tinted by the row click handler when every page is selected. */
    val ivSelectAll: Lazy<Any?> = lazy(ActionInvoker(this, 6))

    lateinit var recyclerView: RecyclerView

    /**
     * Dragging a page ([DocumentListAdapter.dragViewHolder]) to a new place: the pages move in the
     * grid and, when the drag ends, keep their new places as their page order. The long press
     * that starts the drag selects the page (kind 17) and refreshes its row in place, so the drag
     * goes on.
     */
    val reorder = ReorderCallback(object : DragListener {
        override fun onDragStart() = app.share.DispatchRunnable(this@ViewDocActivity, 17).run()

        override fun onItemMoved(fromPosition: Int, toPosition: Int) {
            adapter.rows.add(toPosition, adapter.rows.removeAt(fromPosition))
            adapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onDragEnd() {
            val doc = document ?: return
            val pages = adapter.rows.mapNotNull { it.doc }
            val firstOnTop = doc.isFirstOnTop(this@ViewDocActivity)
            val repo = FileDataRepo.getInstance(this@ViewDocActivity)
            // The grid shows the last page first unless the document is first-on-top.
            pages.forEachIndexed { index, page ->
                val order = if (firstOnTop) index else pages.size - 1 - index
                if (page.pageOrder != order) {
                    page.pageOrder = order
                    repo.updateAiFile(page)
                }
            }
            adapter.notifyDataSetChanged()
        }

        override fun canDrag(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Boolean =
            !adapter.selectMode && viewHolder.itemViewType == 0
    })

    override fun getLayoutResId(): Int = R.layout.activity_view_doc

    override fun getLayoutId(): Int = getLayoutResId()

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoaded = savedInstanceState != null
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        recyclerView = findViewById(R.id.rv_doc_pages)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        ItemTouchHelper(reorder).attachToRecyclerView(recyclerView)
        findViewById<View>(R.id.iv_doc_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_doc_select_close).setOnClickListener { exitSelectMode() }
        findViewById<View>(R.id.tv_doc_add).setOnClick(listener = ClickHandler(this, 18))
        findViewById<View>(R.id.tv_doc_import).setOnClickListener { DispatchRunnable(this, 14).run() }
        findViewById<View>(R.id.tv_doc_edit).setOnClick(listener = DispatchingAction(3, recyclerView, this))
        findViewById<View>(R.id.tv_doc_sign).setOnClick(listener = ClickActionHandler(this, 18))
        findViewById<View>(R.id.tv_doc_share).setOnClickListener(ClickDispatcher2(this, 13))
        findViewById<View>(R.id.tv_doc_more).setOnClickListener(DialogActionListener(this, 13))
    }

    override fun initData() {
        refreshView(true)
        // Shows the edit tip for documents that just came from a conversion (see ActionDispatcher).
        Handler(Looper.getMainLooper()).post(ActionDispatcher(this, 16))
    }

    /** The share helper of this screen. */
    fun getShareHelper(): SharePDFHelper = getFileActions()

    fun showMessage(message: String) = showMessageOn(this, message)

    /**
     * Rebinds the grid and the bars. With [reload], the document is read again from the store
     * first; a document that no longer exists closes the screen.
     */
    fun refreshView(reload: Boolean) {
        if (reload || document == null) {
            val id = intent.getLongExtra(EXTRA_DOC_ID, -1L)
            document = if (id != -1L) FileDataRepo.getInstance(this).findAiDocumentById(id) else null
        }
        val doc = document
        if (doc == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_doc_title).text = doc.displayName
        adapter.setDocuments(doc)
        refreshSelectionState()
    }

    /** Set once a long press has changed the page selection. */
    var selectionChanged = false

    /** Shows the select bar in select mode, with the selected count, and the top bar otherwise. */
    fun refreshSelectionState() {
        val selecting = adapter.selectMode
        (llTopBar.value as ViewGroup).visibility = if (selecting) View.GONE else View.VISIBLE
        (llSelectBar.value as ViewGroup).visibility = if (selecting) View.VISIBLE else View.GONE
        (tvSelectedTitle.value as TextView).text =
            getString(R.string.view_doc_selected_count, adapter.selectedCount.toString())
    }

    /** Confirmed in [FileActionDialog]: deletes the selected pages, leaves select mode and reloads. */
    override fun onConfirm() {
        val doc = document ?: return
        val pages = adapter.selectedDocuments
        lifecycleScope.launch {
            FileDataRepo.getInstance(this@ViewDocActivity).deleteAiDocumentFiles(this@ViewDocActivity, doc, pages, true)
            adapter.selectMode = false
            refreshView(true)
        }
    }

    private fun exitSelectMode() {
        adapter.selectMode = false
        adapter.notifyDataSetChanged()
        refreshSelectionState()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (adapter.selectMode) {
            exitSelectMode()
        } else {
            super.onBackPressed()
        }
    }

    /** Pages were added to a document ([logic.cache.finishedAddNewAiFile] marks it): the grid reloads. */
    override fun onResume() {
        super.onResume()
        val settings = AppConfig.importSettings.getSettings()
        if (settings.isImported) {
            settings.setIsImported(false)
            refreshView(true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            refreshView(true)
        }
    }

    companion object {
        /** The request code of the screens this one starts for a result. */
        const val REQUEST_CODE = 114

        const val EXTRA_DOC_ID = "b"

        /** Where the document comes from; 4, 5 and 6 are conversions that show the edit tip. */
        const val EXTRA_SOURCE = "d"
        const val EXTRA_PREVIEW = "preview"
        const val EXTRA_FLAG_1 = "flag1"
        const val EXTRA_FLAG_2 = "flag2"
        const val EXTRA_FROM = "from"

        /** Opens the document [docId]; the arguments after it go into the intent as extras. */
        @JvmStatic
        @JvmOverloads
        fun open(
            context: Context,
            docId: Long,
            preview: Boolean = false,
            sort: Int = 2,
            flag1: Boolean = false,
            flag2: Boolean = false,
            from: Int = 0
        ) {
            val intent = Intent(context, ViewDocActivity::class.java)
            intent.putExtra(EXTRA_DOC_ID, docId)
            intent.putExtra(EXTRA_PREVIEW, preview)
            intent.putExtra(EXTRA_SOURCE, sort)
            intent.putExtra(EXTRA_FLAG_1, flag1)
            intent.putExtra(EXTRA_FLAG_2, flag2)
            intent.putExtra(EXTRA_FROM, from)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context,
            docId: Long,
            preview: Boolean = false,
            sort: Int = 2,
            flag1: Boolean = false,
            flag2: Boolean = false,
            from: Int = 0
        ) = open(context, docId, preview, sort, flag1, flag2, from)

        @JvmStatic
        fun openDocument(context: Context, docId: Long) = open(context, docId)
    }

    /** The launcher under the name some callers give it. */
    object Launcher {
        @JvmStatic
        @JvmOverloads
        fun launch(
            context: Context,
            docId: Long,
            preview: Boolean = false,
            sort: Int = 2,
            flag1: Boolean = false,
            flag2: Boolean = false,
            from: Int = 0
        ) = open(context, docId, preview, sort, flag1, flag2, from)
    }
}
