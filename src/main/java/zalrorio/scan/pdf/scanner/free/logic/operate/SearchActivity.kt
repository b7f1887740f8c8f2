package zalrorio.scan.pdf.scanner.free.logic.operate

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.dispatch3.CallbackDispatcher
import app.dispatch6.DispatchTask
import app.move.SearchTypesJob
import app.search.FileSearchAdapter
import app.search.SetSearchDataCoroutine
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.files.adapter.FileSheetHost
import files.media.MediaFileModel
import files.process.ProcessFileUtil
import files.scan.AllMediaRepo
import files.scan.FileOperations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import signature.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

/**
 * Search over the scanned folders and documents and the device's files. With no text and no tag
 * the empty layout shows the sections there is something to search in; a tag (3: text found by
 * OCR, 6: device files) narrows the search to one section.
 */
class SearchActivity : BaseAppActivity(), FileSheetHost {
    lateinit var searchTextET: EditText
    lateinit var listRCV: RecyclerView
    lateinit var searchTextEmptyLayout: View
    lateinit var searchTextType: View
    lateinit var notFoundLayout: View
    var searchResultView: View? = null
    private lateinit var searchAdapter: FileSearchAdapter

    /** The tag that narrows the search; 0 searches every section. */
    var searchType = 0
    var isLocalFilesLoaded = false
    val localFiles = ArrayList<MediaFileModel?>()

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initViews() {
        searchTextET = findViewById(R.id.search)
        listRCV = findViewById(R.id.list_rcv)
        searchTextEmptyLayout = findViewById(R.id.search_empty_layout)
        searchTextType = findViewById(R.id.search_type)
        searchResultView = findViewById(R.id.search_result_layout)
        notFoundLayout = findViewById(R.id.search_notfound_layout)
        searchAdapter = FileSearchAdapter(this, this)
        listRCV.layoutManager = LinearLayoutManager(this)
        listRCV.adapter = searchAdapter
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.search_root), CallbackDispatcher(this, 0))
        findViewById<View>(R.id.search_cancel_btn).setOnClickListener(ClickDispatcher(this, 23))
        searchTextEmptyLayout.findViewById<View>(R.id.ocr_layout).setOnClickListener(ClickDispatcher2(this, 27))
        searchTextEmptyLayout.findViewById<View>(R.id.local_media_layout).setOnClickListener(ActionClickListener(this, 4))
        searchTextET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = search(false)
        })
    }

    override fun initData() {
        DispatchTask(this, 20).run()
        refreshList(false)
    }

    fun applyWindowInsets(insets: WindowInsetsCompat) {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        findViewById<View>(R.id.search_root).setPadding(0, bars.top, 0, bars.bottom)
    }

    /** Loads the device's files once for the local section. */
    suspend fun loadLocalFiles() {
        val files = FileOperations.loadFiles(AllMediaRepo.factory.create(), this)
        withContext(Dispatchers.Main) {
            localFiles.clear()
            localFiles.addAll(files)
            isLocalFilesLoaded = true
        }
    }

    /** Shows the tag's state: the type chip is selected while a tag narrows the search. */
    fun refreshTypeTabs() {
        searchTextType.isSelected = searchType != 0
    }

    /** Re-reads the sections and runs the search again. */
    fun refreshList(fullRefresh: Boolean) {
        launch {
            SearchTypesJob(this@SearchActivity).run()
            search(fullRefresh)
        }
    }

    /**
     * Shows the rows that match the typed text in the sections the tag allows (SetSearchDataCoroutine);
     * with no text and no tag the empty layout shows instead.
     */
    fun search(fullRefresh: Boolean) {
        val query = searchTextET.text.toString()
        val idle = query.isEmpty() && searchType == 0
        searchTextEmptyLayout.visibility = if (idle) View.VISIBLE else View.GONE
        if (idle) {
            listRCV.visibility = View.GONE
            notFoundLayout.visibility = View.GONE
            return
        }
        SetSearchDataCoroutine(searchAdapter, query, searchType.takeIf { it != 0 }, fullRefresh)()
    }

    /** Opens a found [file] as the files tab does: its access is checked, then it opens by its kind. */
    override fun openFile(file: MediaFileModel) {
        launch { PDFFilesFragment.openByKind(this@SearchActivity, null, file) }
    }

    override fun shareFile(file: MediaFileModel) = ProcessFileUtil.shareMultiFiles(this, arrayListOf(file))
}
