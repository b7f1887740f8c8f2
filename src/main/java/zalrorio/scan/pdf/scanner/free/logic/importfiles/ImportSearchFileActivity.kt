/*
 * Runs a file search screen: it loads every file from the media repository once in a coroutine,
 * then filters that set by the typed text on each edit and pushes the matches into an
 * ImportFileListAdapter. The screen is also the adapter's ItemListener, so filterFiles reports
 * results through onItemsCleared or onSelectionModeChanged, which switch between the list and the
 * not-found layout. Tapping a file opens a viewer chosen by its type, or shows a hint and starts a
 * background update when the file is missing. The soft keyboard is shown on open and hidden on a
 * list drag or Enter.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.share.BaseSubscriptionFragment
import app.tasks2.OnPdfFileClickCoroutine
import fonts.FontUtils
import files.media.MediaFileModel
import files.scan.AllMediaRepo
import files.scan.FileOperations
import preview.PreviewOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.wps.ExcelPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.PPTPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class ImportSearchFileActivity : BaseSubscriptionFragment(), ImportFileListAdapter.ItemListener {

    /**
     * Full loaded file set that filterFiles searches; it stays empty until loadSearchFiles
     * finishes, so text typed earlier shows the not-found layout until the first load refilters.
     */
    private val fileList = mutableListOf<MediaFileModel>()
    lateinit var searchTextET: EditText
    private lateinit var clearView: View
    lateinit var listRCV: RecyclerView
    private lateinit var notFoundLayout: View
    private lateinit var listAdapter: ImportFileListAdapter

    override fun getLayoutResId(): Int = R.layout.activity_import_search_file

    override fun getSourceType(): Int = 3

    override fun initViews() {
        // The screen is passed as both arguments; filterFiles later reads it back from
        // listAdapter.activity as the ItemListener.
        listAdapter = ImportFileListAdapter(this, this)
        initView()
    }

    override fun initData() {}

    private fun initView() {
        setStatusBarColor2(Color.WHITE, true)
        val viewLoading = findViewById<View>(R.id.view_loading)
        // Stays visible until the initial load and first filter in the coroutine at the end of
        // this method are done.
        viewLoading.visibility = View.VISIBLE
        searchTextET = findViewById(R.id.search)
        clearView = findViewById(R.id.search_close_btn)
        notFoundLayout = findViewById(R.id.search_notfound_layout)
        listRCV = findViewById<RecyclerView>(R.id.list_rcv).apply {
            layoutManager = LinearLayoutManager(this@ImportSearchFileActivity)
            adapter = listAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only a user drag hides the keyboard; errors from the input service are
                    // logged, not thrown.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // Hide the soft keyboard once the list starts being dragged
                        val activity = this@ImportSearchFileActivity
                        try {
                            val manager =
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            if (manager.isActive) {
                                manager.hideSoftInputFromWindow(
                                    activity.currentFocus?.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS
                                )
                            }
                        } catch (e: Exception) {
                            ErrorLogger.log("saloslon", e)
                        }
                    }
                }
            })
        }

        findViewById<View>(R.id.search_cancel_btn).setOnClickListener {
            finish()
        }

        clearView.setOnClickListener {
            // Clearing fires afterTextChanged, which hides this button and refilters with an empty
            // keyword, listing every file.
            searchTextET.text.clear()
        }
        searchTextET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString() ?: ""
                val isEmpty = keyword.isEmpty()
                // One font is used while the field is empty and another once it holds text.
                searchTextET.typeface =
                    FontUtils.getTypeface(if (isEmpty) R.font.inter else R.font.inter_opt_500, this@ImportSearchFileActivity)
                clearView.visibility = if (isEmpty) View.GONE else View.VISIBLE
                filterFiles()
            }
        })
        // Posted so the focus and keyboard request run after the field is attached and laid out.
        searchTextET.post {
            searchTextET.requestFocus()
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(searchTextET, InputMethodManager.SHOW_IMPLICIT)
        }

        // Enter on key-down only hides the keyboard and is consumed, so it adds no new line; other
        // keys and the key-up pass through.
        searchTextET.setOnKeyListener { view, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val activity = this@ImportSearchFileActivity
                try {
                    val manager =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(
                            activity.currentFocus?.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("saladoslon", e)
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // filterFiles runs after the load and uses whatever text was typed in the meantime.
        launch {
            loadSearchFiles()
            filterFiles()
            viewLoading.visibility = View.GONE
        }
    }

    /**
     * Matching is a case-insensitive substring test on the file name: keyword "rep" keeps
     * "Report.pdf", and an empty keyword keeps every file.
     */
    private fun filterFiles() {
        val keyword = searchTextET.text.toString()
        val items = fileList.filter {
            it.fileName.contains(keyword, true)
        }
        // Must be compared before the next line overwrites searchText; it tells
        // onSelectionModeChanged whether the keyword differs from the last filter.
        val changed = listAdapter.searchText != keyword
        listAdapter.searchText = keyword
        listAdapter.dataList.clear()
        listAdapter.dataList.addAll(ArrayList(items))
        listAdapter.notifyDataSetChanged()
        // No matches switches to the not-found layout; otherwise the list is shown again.
        if (items.isEmpty()) {
            (listAdapter.activity as ImportFileListAdapter.ItemListener).onItemsCleared()
        } else {
            (listAdapter.activity as ImportFileListAdapter.ItemListener).onSelectionModeChanged(changed)
        }
    }

    private suspend fun loadSearchFiles() {
        val list = FileOperations.loadFiles(AllMediaRepo.factory.create(), this)
        // Replaces rather than appends, so a repeat load leaves no duplicates.
        fileList.clear()
        fileList += list
    }

    override fun onItemClicked(item: MediaFileModel) {
        // Logged before the availability check, so taps on missing files are counted too.
        AnalyticsTracker.logAction("tools_pass", "tools_fileselect_next_ok_importfiles")
        if (item.isFileAvailable()) {
            // Types are tried in the order PDF, word, presentation, spreadsheet; a file matching
            // none of them opens nothing.
            if (item.isPdf()) {
                PDFReaderActivity.start(this, null, item.filePath, 0)
            } else if (item.isWord()) {
                WPSPreviewDrateTroActivity.start(
                    this, item.filePath
                )
            } else if (item.isPresentation()) {
                val options = PreviewOptions(item.filePath)
                val intent = Intent(this, PPTPreviewActivity::class.java)
                intent.putExtra("options", options.toExtra())
                startActivityForResult(intent, 1)
            } else if (item.isSpreadsheet()) {
                val options = PreviewOptions(item.filePath)
                val intent = Intent(this, ExcelPreviewActivity::class.java)
                intent.putExtra("options", options.toExtra())
                startActivityForResult(intent, 1)
            }
        } else {
            showToast(this, getString(R.string.convert_file_not_found_hint))
            // The toast shows right away while the follow-up call for the missing path runs on the
            // IO dispatcher.
            launch(Dispatchers.IO) {
                OnPdfFileClickCoroutine.notifyWPSModifiedOnNewVersion(
                    this@ImportSearchFileActivity,
                    item.filePath
                )
            }
        }
    }

    /**
     * Called by filterFiles when matches exist; enabled is true only when the keyword changed, and
     * then a second full rebind is posted to run after the current one.
     */
    override fun onSelectionModeChanged(enabled: Boolean) {
        listRCV.visibility = View.VISIBLE
        notFoundLayout.visibility = View.GONE
        if (enabled) {
            listRCV.post {
                listAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called by filterFiles when no file name contains the keyword.
     */
    override fun onItemsCleared() {
        listRCV.visibility = View.GONE
        notFoundLayout.visibility = View.VISIBLE
    }
}
