package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.removebg.listeners.ColorPickerAdapter
import ai.folder.AiFile
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.image.BitmapProcessor
import app.removebg.listeners.RemoveBgBackListener
import app.removebg.listeners.RemoveBgClickListener
import app.removebg.listeners.RemoveBgFlowCallback
import app.removebg.listeners.RemoveBgViewListener
import app.sheet.ConfirmDismissDialog
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.Continuation

/**
 * Erases from one page image (its path comes as "el_afph"): the user marks an area and confirms,
 * or runs the handwriting or watermark tool; each result is a step that undo and redo walk. Saving
 * writes the result over the page image and returns RESULT_OK with its path.
 */
class RemoveBgActivity : BaseEraseActivity() {

    /** Told of the colour picked in the colour list. */
    interface RemoveBgColorListener {
        val activity: RemoveBgActivity
    }

    /** The manual eraser's way of marking, from the erase mode. */
    @get:JvmName("getEraseModeKind")
    val eraseMode: EraseMode get() = if (getEraseMode() == RemoveBgMode.Rectangle) EraseMode.RECT else EraseMode.NONE

    /** The colour list's adapter, once the list is shown. */
    var colorAdapter: ColorPickerAdapter? = null

    var drawingImageView: DrawingImageView? = null

    /** The canvas under the name the mode tabs use. */
    val drawingView: DrawingImageView? get() = drawingImageView

    var removeTipView: View? = null
    var autoModeTab: ViewGroup? = null
    var manualModeTab: ViewGroup? = null
    var autoPanel: View? = null
    var manualPanel: View? = null
    var selectedValue: String? = null

    /** The tools whose results the page holds, in the order first used. */
    val appliedTools = LinkedHashSet<String>()
    var resultSaved = false

    private var sourcePath = ""
    private var sourceBitmap: Bitmap? = null
    private val resultPaths = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_remove_bg

    override fun initViews() {
        super.initViews()
        drawingImageView = findViewById(R.id.drawingImageView)
        removeTipView = findViewById(R.id.removeTipView)
        autoModeTab = findViewById(R.id.autoModeTab)
        manualModeTab = findViewById(R.id.manualModeTab)
        autoPanel = findViewById(R.id.autoPanel)
        manualPanel = findViewById(R.id.manualPanel)
        findViewById<View>(R.id.ivBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<View>(R.id.tvSave).setOnClickListener { saveResult() }
        findViewById<View>(R.id.ivUndo).setOnClickListener { RemoveBgViewListener(this, 0).invoke(it) }
        findViewById<View>(R.id.ivRedo).setOnClickListener { RemoveBgClickListener(this, 1).invoke(it) }
        findViewById<View>(R.id.tvConfirmErase).setOnClickListener { RemoveBgFlowCallback(this, 1).invoke(it) }
        findViewById<View>(R.id.llWatermark).setOnClickListener { hideWatermarkTip(); onToolSelected(103) }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Unsaved results ask first; RemoveBgBackListener saves or discards them.
                if (resultPaths.isNotEmpty() && !resultSaved) {
                    ConfirmDismissDialog.ConfirmDismissDialogFactory.create(this@RemoveBgActivity, RemoveBgBackListener(this@RemoveBgActivity))
                } else {
                    finish()
                }
            }
        })
    }

    override fun initData() {
        sourcePath = intent.getStringExtra("el_afph") ?: ""
        selectMode(RemoveBgMode.RemoveMode)
        launch {
            val bitmap = withContext(Dispatchers.IO) {
                runCatching { BitmapProcessor.decodeBitmap(sourcePath, this@RemoveBgActivity, 1920) }.getOrNull()
            }
            if (bitmap == null) {
                finish()
                return@launch
            }
            sourceBitmap = bitmap
            drawingImageView?.setImageBitmap(bitmap)
        }
    }

    /** Selects the mode; rectangle marks areas by lasso, the others by painting. */
    fun switchMode(mode: RemoveBgMode) {
        selectMode(mode)
        drawMode = if (mode == RemoveBgMode.RectangleMode) DrawingImageView.DrawMode.LassoMode else DrawingImageView.DrawMode.AiErase
        drawingImageView?.setDrawMode(drawMode, true)
    }

    /** Erases the marked area. */
    fun confirmErase() {
        onToolSelected(101)
    }

    /** Runs the tool in use again on the current page. */
    fun onToolClick() {
        onToolSelected(currentTool)
    }

    override fun currentBitmap(): Bitmap? = drawingImageView?.curBitmap ?: sourceBitmap

    override fun currentAiFile(): AiFile {
        val file = File(sourcePath)
        return AiFile(dirPath = file.parent ?: "", fileName = file.name)
    }

    override fun eraseMask(): Bitmap? {
        val view = drawingImageView ?: return null
        val bitmap = currentBitmap() ?: return null
        if (view.drawDataList.none { it is DrawingImageView.PathDrawData }) return null
        return view.createMask(bitmap.width, bitmap.height)
    }

    /** The result becomes a step of the history and the shown image; the marks it used go. */
    override fun onEraseResult(bitmap: Bitmap) {
        val view = drawingImageView ?: return
        val path = saveTempBitmap(bitmap, "erase_${System.currentTimeMillis()}.png")
        resultPaths.add(path)
        appliedTools.add(TOOL_NAMES[currentTool] ?: "aierase")
        view.drawDataList.removeAll { it is DrawingImageView.PathDrawData }
        view.drawDataList.add(DrawingImageView.BitmapDrawData(path))
        view.drawDataRedoList.clear()
        view.curBitmap = bitmap
        view.listener?.onDrawDataChanged()
        view.drawingListener?.onHistoryChanged(true)
    }

    /** Writes the shown result over the page image and returns its path. */
    fun saveResult() {
        val result = drawingImageView?.curBitmap
        if (result == null) {
            finish()
            return
        }
        launch {
            withContext(Dispatchers.IO) {
                FileOutputStream(sourcePath).use { result.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
            resultSaved = true
            discardChanges(true)
            setResult(RESULT_OK, Intent().putExtra("el_afph", sourcePath))
            finish()
        }
    }

    /** Drops the history; with deleteFiles the result images go from the cache too. */
    fun discardChanges(deleteFiles: Boolean) {
        drawingImageView?.let {
            it.drawDataList.clear()
            it.drawDataRedoList.clear()
            it.curBitmap = null
        }
        if (deleteFiles) resultPaths.forEach { File(it).delete() }
        resultPaths.clear()
    }

    /** Undoes the last step of the canvas. */
    class UndoTask(private val activity: RemoveBgActivity, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val view = activity.drawingImageView ?: return
            UndoSuspendLambda(view, Glide.with(activity)).invokeSuspend()
        }
    }

    /** Redoes the last undone step of the canvas. */
    class RedoTask(private val activity: RemoveBgActivity, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val view = activity.drawingImageView ?: return
            RedoSuspendLambda(view, Glide.with(activity)).invokeSuspend()
        }
    }

    companion object {
        private val TOOL_NAMES = mapOf(101 to "aierase", 102 to "handwriting", 103 to "watermark")
    }
}
