package zalrorio.scan.pdf.scanner.free.wps

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import app.callback2.SelectionListener
import app.compat.ViewUtils
import app.crop.LoadingHelper
import app.dratetro.DynamicLoadRegistry
import app.fragment.ClickHandler
import app.wps.preview.BaseWordPreviewActivity
import app.wps.preview.PreviewActionHandler
import app.wps.preview.TextStyleListener
import preview.PreviewOptions
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import zalrorio.scan.pdf.scanner.free.wps.widget.WPSTextEditUndoRedoView

/**
 * The Word screen: it opens a document for reading, enters editing from the edit bar ("bar") or
 * on its own ("auto"), and saves; a saved file's new path goes back to the caller as the result
 * extra "new_path". While a save or conversion runs, restrictedMode keeps the edit tools still.
 * Editing shows the undo/redo bar and the text bar above the pages and the save button in the
 * title bar; undo, redo and save are PrintWord's edit events 16, 17 and 15.
 */
open class WPSPreviewDrateTroActivity : BaseWordPreviewActivity() {

    companion object {
        /** mode 1001 opens the file just imported from another app (PdfFileImportUtil). */
        fun launch(activity: Activity, path: String, mode: Int, loadMode: Int) {
            val intent = Intent(activity, WPSPreviewDrateTroActivity::class.java)
            intent.putExtra("options", PreviewOptions(path, mode == 1001).toBundle())
            intent.putExtra("mode", mode)
            intent.putExtra("loadMode", loadMode)
            activity.startActivityForResult(intent, 1)
        }

        fun start(activity: Activity, path: String) {
            launch(activity, path, 0, 6)
        }
    }

    /** Receives a save's outcome: a saved file is reported to the caller; exit closes the screen. */
    inner class SaveStateHandler {
        fun onSaveResult(saved: Boolean, exit: Boolean) {
            restrictedMode = false
            if (saved) {
                PreviewActionHandler(this@WPSPreviewDrateTroActivity, 1).invoke(Unit)
            }
            if (exit) {
                finish()
            }
        }
    }

    @JvmField
    val loadingView = LoadingHelper()
    var restrictedMode = false
    var isConverting = false
    var isEditing = false
    var loadingDialog: Dialog? = null
    var textPopup: PopupWindow? = null
    val resultIntent = Intent()
    val ivEditReddot: View by lazy { findViewById<View>(R.id.iv_edit_reddot) }
    private val saveStateHandler = SaveStateHandler()
    private val undoRedoView by lazy { findViewById<WPSTextEditUndoRedoView>(R.id.wps_undo_redo) }

    override fun initViews() {
        val edit = findViewById<View>(R.id.tv_wps_edit)
        edit.visibility = View.VISIBLE
        ivEditReddot.visibility = View.VISIBLE
        ViewUtils.setOnClick(edit, ClickHandler(this, 11))
        ViewUtils.setOnClick(findViewById(R.id.tv_wps_save)) { editEvent(15) }
        findViewById<WPSTextEditManagerView>(R.id.wps_text_edit_manager).setOnWPSEditTextListener(TextStyleListener(this))
        // The bar's undo area and its "Undo" label undo as its withdraw button does; restore redoes.
        undoRedoView.setOnWPSEditUndoRedoListener(object : SelectionListener {
            override fun onSelectA() = editEvent(16)
            override fun onSelectB() = editEvent(16)
            override fun onSelectC() = editEvent(17)
            override fun onSelectD() = editEvent(16)
        })
    }

    /** Sends PrintWord one of its edit events; none while a save or conversion holds the screen. */
    private fun editEvent(type: Int) {
        val printWord = pageController?.word?.printWord ?: return
        if (!restrictedMode) {
            printWord.handleAction(printWord, null, null, 0f, 0f, type.toByte(), 0f)
        }
    }

    /** The undo bar can undo while there are edits and redo while there are undone ones. */
    override fun onEditStateChanged() {
        val counts = pageController?.undoRedo ?: return
        undoRedoView.updateState(counts.undoCount > 0, counts.redoCount > 0)
    }

    fun getSaveStateHandler(): SaveStateHandler = saveStateHandler

    /**
     * Enters editing: "bar" when the user taps the edit bar, "auto" when the screen opens straight
     * into it. Nothing changes while a save or conversion holds the screen.
     */
    fun applyViewMode(mode: String) {
        if (restrictedMode || isFinishing || isDestroyed) {
            return
        }
        isEditing = mode == "bar" || mode == "auto"
        findViewById<View>(R.id.tv_wps_edit).visibility = if (isEditing) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_wps_save).visibility = if (isEditing) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_wps_edit_bars).visibility = if (isEditing) View.VISIBLE else View.GONE
        val handle = scrollHandle2
        handle?.listView?.setEditModel(isEditing)
        handle?.scrollHandle?.setEditModel(isEditing)
    }

    /** The progress area shows while a conversion runs. */
    fun updateConvertState() {
        setToolbarVisibility(if (isConverting) View.VISIBLE else View.GONE)
    }

    /**
     * Converts the open file to Word (task type 2) with the converter pack; the progress area
     * shows while it runs. [onResult] is the SDK's handler, only passed on.
     */
    fun convertToWord(onResult: Rb.p_2) {
        val model = fileModel ?: return
        isConverting = true
        restrictedMode = true
        updateConvertState()
        DynamicLoadRegistry.convertToWord(model, this, 2, object : DynamicLoadRegistry.Listener {
            override fun onConvertSuccess(taskType: Int, filePath: String) = convertDone()
            override fun onProgress(taskType: Int, percent: Long) {}
            override fun onError(taskType: Int) = convertDone()
        })
    }

    private fun convertDone() = runOnUiThread {
        isConverting = false
        restrictedMode = false
        updateConvertState()
    }

    /** Shows the file's current name and redraws the pages. */
    fun refreshViews() {
        renameView.value.setText(fileModel?.fileName)
        scrollHandle2?.listView?.requestLayout()
    }

    /** Opens the current file again. */
    fun loadDocument() {
        fileModel?.let { loadWordFile(it) }
    }

    fun runAction(action: () -> Unit) {
        runOnUiThread(action)
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        textPopup?.dismiss()
        super.onDestroy()
    }
}
