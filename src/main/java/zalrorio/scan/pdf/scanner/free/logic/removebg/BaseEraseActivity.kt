package zalrorio.scan.pdf.scanner.free.logic.removebg

import ai.folder.AiFile
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.isVisible
import app.base2.BaseAppActivity
import app.iap.IapRepo
import app.removebg.listeners.NetworkCheckCallback
import app.removebg.listeners.RemoveBgLayoutRunnable
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showErrorToast
import java.io.File
import java.io.FileOutputStream

/**
 * The erase screens' common part: the tool panels (AI erase 101, handwriting 102, watermark 103),
 * the progress panel, the network check, and the runs of the removal tasks through ImageLoader,
 * whose results come back as a new page image for the subclass.
 */
abstract class BaseEraseActivity : BaseAppActivity(), ImageLoader.ImageLoadCallback {

    /** Work to run once the network is back. */
    fun interface PendingAction {
        fun execute()
    }

    /** The pending work under the name the network check uses. */
    fun interface RemoveBgPendingAction : PendingAction

    var llProgress: View? = null
    var llLoading: View? = null
    var ivHandWritingClose: AppCompatImageView? = null
    var lottieSuccess: LottieAnimationView? = null
    var llHandleSwipe: View? = null
    var llAdjustPanel: ViewGroup? = null
    var llAiErase: ViewGroup? = null
    var llRemoveSeekBar: View? = null
    var tvEraseTitle: AppCompatTextView? = null
    var llHandWritingAction: View? = null
    var netErrorDialog: Dialog? = null

    val delayHandler = Handler(Looper.getMainLooper())

    var drawMode: DrawingImageView.DrawMode = DrawingImageView.DrawMode.AiErase

    /** True while a task runs: a new tool then only shows the progress. */
    var undoDisabled = false
    var isInitialized = false
    var compareShown = false
    var restoreShown = false

    /** The tool in use: 101 AI erase, 102 handwriting, 103 watermark. */
    var currentTool = 101
    private var eraseMode: RemoveBgMode = RemoveBgMode.RemoveMode
    private var runningRequestId: String? = null

    /** The page the tools work on; null until it is loaded. */
    abstract fun currentBitmap(): Bitmap?

    /** The page as the removal tasks know it. */
    abstract fun currentAiFile(): AiFile

    /** Takes a tool's result as the new page image. */
    abstract fun onEraseResult(bitmap: Bitmap)

    /** The mask of the area the user marked for AI erase, or null when nothing is marked. */
    abstract fun eraseMask(): Bitmap?

    override fun initViews() {
        llProgress = findViewById(R.id.llProgress)
        llLoading = findViewById(R.id.llLoading)
        ivHandWritingClose = findViewById(R.id.ivHandWritingClose)
        lottieSuccess = findViewById(R.id.lottieSuccess)
        llHandleSwipe = findViewById(R.id.llHandleSwipe)
        llAdjustPanel = findViewById(R.id.llAdjustPanel)
        llAiErase = findViewById(R.id.llAiErase)
        llRemoveSeekBar = findViewById(R.id.llRemoveSeekBar)
        tvEraseTitle = findViewById(R.id.tvEraseTitle)
        llHandWritingAction = findViewById(R.id.llHandWritingAction)
        ivHandWritingClose?.setOnClickListener { hideProgress() }
        llAiErase?.setOnClickListener { switchEraseMode(101) }
        llHandWritingAction?.setOnClickListener { if (isInitialized) switchMode(102) else initMode(102) }
    }

    fun getEraseMode(): RemoveBgMode = eraseMode

    /** Selects the removal mode and shows its panel. */
    open fun selectMode(mode: RemoveBgMode) {
        eraseMode = mode
        refreshPanelVisibility(mode == RemoveBgMode.AutoRemoveMode, false)
    }

    /** Shows the adjust panel for an automatic mode, the erase tools otherwise; loading hides both. */
    fun refreshPanelVisibility(auto: Boolean, loading: Boolean) {
        llAdjustPanel?.isVisible = auto && !loading
        llAiErase?.isVisible = !auto && !loading
        llRemoveSeekBar?.isVisible = !auto && !loading && drawMode != DrawingImageView.DrawMode.AiErase
    }

    /** First use of a tool: the panels are laid out once, then the tool is switched to. */
    fun initMode(tool: Int) {
        isInitialized = true
        selectMode(eraseMode)
        switchMode(tool)
    }

    fun switchMode(tool: Int) {
        currentTool = tool
        if (tool == 101) switchEraseMode(tool) else onToolSelected(tool)
    }

    /** AI erase waits for the user to mark the area; the title tells what to do. */
    fun switchEraseMode(tool: Int) {
        currentTool = tool
        drawMode = DrawingImageView.DrawMode.AiErase
        setChildrenSelected(llAdjustPanel, false)
        setChildrenSelected(llAiErase, true)
        tvEraseTitle?.isVisible = true
        llRemoveSeekBar?.isVisible = false
    }

    /** Runs the tool on the page, after a network check; a run in progress only shows progress. */
    fun onToolSelected(tool: Int) {
        currentTool = tool
        if (undoDisabled) {
            showApplyProgress(tool)
            return
        }
        if (!isNetworkAvailable()) {
            showNetErrorDialog(tool, false)
            return
        }
        val bitmap = currentBitmap() ?: return
        undoDisabled = true
        showApplyProgress(tool)
        val onId: (String) -> Unit = { runningRequestId = it }
        when (tool) {
            102 -> ImageLoader.startHandwritingTask(onId, bitmap, this, this, currentAiFile(), false)
            103 -> ImageLoader.startRemoveWatermarkTask(onId, bitmap, this, this, currentAiFile(), false)
            else -> {
                val mask = eraseMask()
                if (mask == null) {
                    undoDisabled = false
                    // After the progress that showApplyProgress posted.
                    llProgress?.post { hideProgress() }
                    return
                }
                val input = RemoveBgProcessor.ProcessInput().apply {
                    imageBitmap = bitmap
                    maskBitmap = mask
                }
                ImageLoader.startRemoveTask(this, input, currentAiFile(), onId, this)
            }
        }
    }

    /** Shows the progress panel with the loading animation. */
    fun showApplyProgress(tool: Int) {
        llProgress?.post(RemoveBgLayoutRunnable(this, 0))
    }

    fun hideProgress() {
        llProgress?.isVisible = false
        llLoading?.isVisible = false
        lottieSuccess?.isVisible = false
        refreshPanelVisibility(eraseMode == RemoveBgMode.AutoRemoveMode, false)
    }

    override fun onResult(result: Any?) {
        undoDisabled = false
        runningRequestId?.let { ImageLoader.removeListener(it) }
        val bitmap = when (result) {
            is HandWritingTask.ImageResult -> result.bitmap
            is WatermarkRemover.RemoveResult -> result.bitmap
            is RemoveBgProcessor.RemoveBgResult -> result.maskBitmap
            is Bitmap -> result
            else -> null
        }
        hideProgress()
        if (bitmap == null) onFlag(true) else onEraseResult(bitmap)
    }

    override fun onFlag(isNull: Boolean) {
        undoDisabled = false
        hideProgress()
        showErrorToast(this, getString(R.string.erase_failed))
    }

    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(1) || caps.hasTransport(0)
    }

    /**
     * Tells that there is no network; the settings button opens the network settings, and on
     * return the check runs again and resumes the tool.
     */
    fun showNetErrorDialog(tool: Int, appendHeaders: Boolean) {
        netErrorDialog?.dismiss()
        netErrorDialog = AlertDialog.Builder(this)
            .setMessage(R.string.ocr_no_network_tip)
            .setPositiveButton(R.string.erase_network_settings) { _, _ ->
                val action = RemoveBgPendingAction { onToolSelected(tool) }
                resultCallback = NetworkCheckCallback(this, appendHeaders, tool, action)
                resultLauncher.launch(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Asks the purchase store for its current state again. */
    fun refreshSubscribeState() {
        IapRepo.refreshState(IapRepo.getInstance(this), null)
    }

    /** Shows the title of the tool at the given step. */
    fun showModeTip(step: Int) {
        tvEraseTitle?.isVisible = true
        tvEraseTitle?.setText(if (step == 102) R.string.erase_tip_handwriting else R.string.erase_tip_ai)
    }

    open fun hideWatermarkTip() {}

    open fun showRemoveGuide(show: Boolean) {
        tvEraseTitle?.isVisible = show
    }

    /** Writes a result bitmap under the cache's removeTemp folder and returns its path. */
    fun saveTempBitmap(bitmap: Bitmap, name: String): String {
        val dir = File(cacheDir, "removeTemp").apply { mkdirs() }
        val file = File(dir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    override fun onDestroy() {
        delayHandler.removeCallbacksAndMessages(null)
        runningRequestId?.let { ImageLoader.removeListener(it) }
        super.onDestroy()
    }

    companion object {
        /** Marks a group and all its children selected or not. */
        @JvmStatic
        fun setChildrenSelected(group: ViewGroup?, selected: Boolean) {
            if (group == null) return
            group.isSelected = selected
            for (child in group.children) {
                if (child is ViewGroup) setChildrenSelected(child, selected) else child.isSelected = selected
            }
        }
    }
}
