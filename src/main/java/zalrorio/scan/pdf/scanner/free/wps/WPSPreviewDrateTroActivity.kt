package zalrorio.scan.pdf.scanner.free.wps

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import app.crop.LoadingHelper
import app.dratetro.DynamicLoadRegistry
import app.wps.preview.BaseWordPreviewActivity
import app.wps.preview.PreviewActionHandler
import preview.PreviewOptions
import zalrorio.scan.pdf.scanner.free.R

/**
 * The Word screen: it opens a document for reading, enters editing from the edit bar ("bar") or
 * on its own ("auto"), and saves; a saved file's new path goes back to the caller as the result
 * extra "new_path". While a save or conversion runs, restrictedMode keeps the edit tools still.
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

    override fun initViews() {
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
        updateConvertState()
        DynamicLoadRegistry.convertToWord(model, this, 2, object : DynamicLoadRegistry.Listener {
            override fun onConvertSuccess(taskType: Int, filePath: String) = convertDone()
            override fun onProgress(taskType: Int, percent: Long) {}
            override fun onError(taskType: Int) = convertDone()
        })
    }

    private fun convertDone() = runOnUiThread {
        isConverting = false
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
