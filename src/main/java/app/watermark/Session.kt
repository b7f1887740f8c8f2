package app.watermark

import ai.folder.AiDocument
import ai.folder.AiFile
import app.ai.file.saveEditedBitmap
import android.content.Intent
import android.view.View
import app.base2.BaseAppActivity
import app.filter.ViewClickHandler
import app.filedata.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import watermark.WatermarkData
import zalrorio.scan.pdf.scanner.free.R

/**
 * Base of the watermark screens. It holds the document's pages ([files], read by the subclass in
 * initData by [functionType]), the watermark the editor applies ([currentWatermark]) and the
 * page's watermark before an edit ([cachedWatermark]). The bottom bar is the edit panel: while it
 * shows, the pages take no input; its primary button keeps the edit, [nextView] adds or edits the
 * page's watermark through the text sheet, the clear button removes it. Confirm keeps each page's
 * watermark (see [watermarkOfPage]) and draws a stored page's into its picture, keeps the editor's
 * watermark in the settings and returns [getResultCode].
 */
abstract class Session : BaseAppActivity() {

    val files = ArrayList<AiFile>()

    /** The pages under the name the text sheet's confirm reads. */
    val imageList: ArrayList<AiFile> get() = files
    var functionType = 1
    var aiDocument: AiDocument? = null
    var currentWatermark: WatermarkData? = null
    var cachedWatermark: WatermarkData? = null
    var isEditing = false

    var confirmButton: View? = null
    var bottomBar: View? = null
    var primaryButton: View? = null
    var nextView: View? = null
    var clearView: View? = null
    var adjustView: View? = null

    /** True when any page carries a watermark. */
    val hasWatermark: Boolean get() = hasWatermarkInAnyPage()

    /** The tag of the feature in the events and the usage records. */
    abstract fun getFeatureTag(): String

    /** The result code the screen finishes with after a confirm. */
    abstract fun getResultCode(): Int

    open fun isAiFlow(): Boolean = false

    abstract fun hasWatermarkInAnyPage(): Boolean

    /** Whether the shown page has a watermark. */
    abstract fun updateWatermarkState(): Boolean

    /** Keeps the shown page's watermark before an edit starts. */
    abstract fun cacheCurrentWatermark()

    /** The edited watermark reaches the pages; clear marks an edit that removed one. */
    abstract fun onWatermarkDataChanged(data: WatermarkData?, clear: Boolean)

    abstract fun onWatermarkCleared()

    abstract fun loadWatermarkData()

    /** An edit was cancelled: the page gets back what [cacheCurrentWatermark] kept. */
    abstract fun restoreWatermarkData()

    /** The watermark page [index] of [files] carries after the edits, for the confirm. */
    open fun watermarkOfPage(index: Int): WatermarkData? = files.getOrNull(index)?.getWatermarkData()

    fun currentWatermarkData(): WatermarkData? = currentWatermark

    /** The editor's watermark, made from the settings' (or the app's name) when there is none yet. */
    fun currentWatermark(): WatermarkData = currentWatermark
        ?: (AppSettings.getInstance(this).getWatermark() ?: WatermarkData(getString(R.string.app_name_title)))
            .also { currentWatermark = it }

    /** The shown page previews the editor's watermark ([clear] marks a removal). */
    fun updatePreview(clear: Boolean) = onWatermarkDataChanged(currentWatermark, clear)

    /** The editor's watermark goes onto the shown page and the buttons follow. */
    fun applyWatermark() {
        onWatermarkDataChanged(currentWatermark(), false)
        refreshPageState()
    }

    /** The text sheet's listener: the text it opened with and this screen. */
    class NameChangeListener(override val `val$a`: String, override val `val$b`: Session) :
        WatermarkHelper.WatermarkListener

    /** Sets the watermark the editor applies and shows it on the shown page. */
    fun setWatermark(data: WatermarkData?) {
        currentWatermark = data
        refreshPreview()
    }

    fun refreshPreview() = onWatermarkDataChanged(currentWatermark, false)

    /** The edit panel shows the editor's watermark values again. */
    fun refreshAdjustPanel() {
        adjustView?.isEnabled = currentWatermark != null
    }

    /** Removes the shown page's watermark. */
    fun clearWatermark() {
        onWatermarkCleared()
    }

    fun applyStatusBarColor(color: Int, isLight: Boolean) = setStatusBarColor2(color, isLight)

    override fun initViews() {
        confirmButton = findViewById(R.id.tv_statics)
        bottomBar = findViewById(R.id.ll_wm_panel)
        adjustView = findViewById(R.id.ll_wm_adjust)
        primaryButton = findViewById(R.id.tv_wm_done)
        nextView = findViewById(R.id.tv_wm_add)
        clearView = findViewById(R.id.tv_wm_clear)

        nextView?.setOnClickListener {
            cacheCurrentWatermark()
            disableUserInput()
            // Previews the editor's watermark and opens the text sheet.
            ViewClickHandler(this, 6).invoke(it)
            refreshPageState()
        }
        primaryButton?.setOnClickListener {
            isEditing = false
            enableUserInput()
            refreshPageState()
            // A watermark placed while editing can now be confirmed.
            if (hasWatermarkInAnyPage()) {
                confirmButton?.isEnabled = true
                confirmButton?.alpha = 1f
            }
        }
        clearView?.setOnClickListener { clearWatermark() }
    }

    override fun initData() {
        loadWatermarkData()
    }

    /** The edit panel opens: the pages stop taking input. */
    open fun disableUserInput() {
        bottomBar?.visibility = View.VISIBLE
    }

    open fun enableUserInput() {
        bottomBar?.visibility = View.GONE
    }

    /** The add button reads "edit" on a page with a watermark, and clear shows only there. */
    fun refreshPageState() {
        val has = updateWatermarkState()
        (nextView as? android.widget.TextView)?.setText(if (has) R.string.pdf_watermark_edit else R.string.pdf_watermark_add)
        clearView?.visibility = if (has) View.VISIBLE else View.GONE
    }

    /** Keeps the editor's watermark as the one new watermarks start from. */
    fun saveWatermarkState() {
        currentWatermark?.let { AppSettings.getInstance(this).setWatermark(it) }
    }

    /** Keeps every page's watermark (a stored page's also drawn into its picture), then returns the result. */
    open fun finishWithWatermark() {
        val marks = files.indices.map { watermarkOfPage(it) }
        launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                files.forEachIndexed { i, file ->
                    // A stored page's picture (sign.jpg) gets its watermark, as the filter screen's done draws it.
                    if (isAiFlow()) file.saveWatermarkData(marks[i]) else file.saveEditedBitmap(this@Session, marks[i], null)
                }
            }
            saveWatermarkState()
            setResult(getResultCode(), Intent())
            finish()
        }
    }
}
