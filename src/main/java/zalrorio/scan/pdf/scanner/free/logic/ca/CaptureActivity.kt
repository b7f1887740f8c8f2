package zalrorio.scan.pdf.scanner.free.logic.ca

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.a.CameraView
import app.ai.AiDocumentStore
import app.capture.cut.CameraBaseActivity
import app.capture.cut.CaptureActivityHolder
import app.capture.cut.CaptureUpdateTask
import app.detect2.CameraPreviewDetectHelper
import app.detect2.PreviewDetectListener
import app.enums.CaptureType
import app.geometry.AspectRatio
import app.ui.dispatch.UiActionDispatcher
import camerabase.CameraSettings
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity

/**
 * The camera screen: the preview with the page edges found live, the capture modes (document,
 * OCR, ID card, erase) on the cover panel, and the shutter. The pages taken go into the current
 * document ([CameraActivityLogic] holds that work); done opens the crop screen, or returns to it
 * when the camera was opened from there.
 *
 * Extras are those [CameraActivityLogic.Launcher] writes; request code 5104.
 */
class CaptureActivity : CameraBaseActivity(), PreviewDetectListener {

    val thisLogic: CameraActivityLogic by lazy { CameraActivityLogic(this) }

    lateinit var panelView: CaptureCoverView

    /** Switches the camera between its capture modes. */
    interface ModeController {
        fun switchMode(mode: Int)
    }

    var modeController: ModeController? = null

    /** The capture mode the cover follows; 0 shows the shutter panel. */
    var captureMode = 0
        private set

    fun updateCaptureMode(mode: Int) {
        captureMode = mode
        panelView.updateCaptureUi(this, mode, false)
    }

    /** The live edge detector; it also times the detect/hold/capture states. */
    var stateTimer: CameraPreviewDetectHelper? = null

    private val frames = CaptureFrames { stateTimer }
    private var capturing = false
    private var dialogShowing = false
    private var autoCapture = false
    private var orientation = 0

    override fun getLayoutId(): Int = R.layout.activity_capture

    override fun initViews() {
        super.initViews()
        panelView = findViewById(R.id.ca_cover_view)
        // The cover opens in the document type that the starter passed ("mvchf").
        panelView.post(CaptureUpdateTask(this, 0))
        stateTimer = CameraPreviewDetectHelper(this, this)
        // The preview frames go to the page search (getAutoDetectHelper says whether it runs).
        cameraHelper.frameProcessingEnabled = true
        findViewById<View>(R.id.ca_shutter)?.setOnClickListener { takePhoto() }
        findViewById<View>(R.id.ca_done)?.setOnClickListener { thisLogic.finishPendingJobs(CaptureActivityHolder(this), false) }
    }

    fun getCameraView(): CameraView = cameraView

    fun getAutoDetectHelper(): CaptureFrames = frames

    override fun createCameraSettings(): CameraSettings = frames

    override fun onSettingsReturned() {
        cameraHelper.openCamera()
    }

    override fun onResumeCamera() {
        stateTimer?.registerSensors()
        stateTimer?.setStateTimed(1)
    }

    override fun onPause() {
        stateTimer?.unregisterSensors()
        super.onPause()
    }

    override fun onVolumeKeyPressed() = takePhoto()

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            onVolumeKeyPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCustomActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Back from the crop or erase screen (5473) with the document done: the camera closes with its result.
        if ((requestCode == REQUEST_CROP || requestCode == 5473) && resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onDeviceOrientationChanged(orientation: Int) {
        if (orientation != android.view.OrientationEventListener.ORIENTATION_UNKNOWN) this.orientation = orientation
    }

    override fun onPreviewSizeChanged(previewSize: Size) {
        stateTimer?.previewSize = AspectRatio(previewSize.width, previewSize.height)
    }

    /** Takes a picture into a new page of the document, unless one is being taken. */
    fun takePhoto() {
        if (capturing || dialogShowing || !cameraHelper.isCameraReady()) return
        setCapturing(true)
        playShutterSound()
        cameraHelper.takePicture(false, thisLogic.createCaptureFile(), orientation, cameraView.height, this, emptyList())
    }

    override fun onTakePhotoFinished(
        isFront: Boolean, cropRect: Rect?, scale: Float?, rotation: Float?, zoomSteps: List<Float>, isStorageError: Boolean
    ) {
        if (cropRect == null || scale == null || rotation == null) {
            setCapturing(false)
            Toast.makeText(this, if (isStorageError) R.string.capture_storage_error else R.string.capture_error, Toast.LENGTH_SHORT).show()
            return
        }
        val corners = stateTimer?.corners.orEmpty()
        // The outline found in the preview is the page's when the detector took the picture itself
        // (auto capture); otherwise the page's corners are found in the picture.
        thisLogic.captureOneShot(
            autoCapture && corners.size == 8, cropRect, scale, rotation, cameraView.height, corners,
            Runnable { }, Runnable { setCapturing(false) }
        )
        // The page counter shows the pages taken.
        panelView.setAiFileList(AiDocumentStore.getInstance(this).currentDocument?.fileList.orEmpty())
        panelView.refreshTypeUi()
        setCapturing(false)
    }

    override fun onPictureResult(
        hasSelection: Boolean, cropRect: Rect?, scale: Float?, rotation: Float?, cropList: List<String>, success: Boolean
    ) {
        setCapturing(false)
        if (!success) Toast.makeText(this, R.string.capture_error, Toast.LENGTH_SHORT).show()
    }

    /** The preview frames and the picture handed on as one step; nothing is done while a frame is missing. */
    suspend fun handleCameraPreviewData(data: ByteArray?, previewSize: AspectRatio?, outputSize: AspectRatio?): Any? {
        if (data == null || previewSize == null || outputSize == null) return Unit
        stateTimer?.handlePreviewData(data, previewSize, outputSize)
        return Unit
    }

    fun setCapturing(capturing: Boolean) {
        this.capturing = capturing
        stateTimer?.capturing = capturing
    }

    /**
     * Every page is saved: the crop screen opens (the erase screen for an erase capture), or the
     * camera returns to the one it came from.
     */
    fun onAllJobsDone() {
        if (thisLogic.fromCut) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        if (thisLogic.docType.captureType == CaptureType.ERASE) {
            UiActionDispatcher(thisLogic, 3).invoke()
            return
        }
        val id = intent.getLongExtra("yytui", intent.getLongExtra("sd", 0L))
        CutActivity.Launcher.startForResult(this, REQUEST_CROP, id, true, thisLogic.docType)
    }

    /** Leaves without keeping the pages taken. */
    fun quitDirectly() {
        AiDocumentStore.getInstance(this).clearDocument(this)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /** The capture sheet's discard: leaves without keeping the pages taken. */
    fun discardCapture() = quitDirectly()

    /** True until this screen's discard has been reported once. */
    var shouldLogDiscard = true

    fun onQuitDialogResult(result: Boolean) {
        dialogShowing = false
    }

    fun setDialogShowing(showing: Boolean) {
        dialogShowing = showing
    }

    /** Shows or hides the capture guide's document type sample over the preview. */
    fun showSampleGuide(show: Boolean) {
        panelView.docTypeDemoView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setAutoCapture() {
        autoCapture = true
        frames.complexJob = true
    }

    // PreviewDetectListener: the detector's view of this screen.
    override fun isReady(): Boolean = !isFinishing && !capturing && !dialogShowing && cameraHelper.isCameraReady()

    override fun onStateChanged(state: Int) {}

    override fun takeCapture(): Boolean {
        if (!autoCapture || !isReady()) return false
        takePhoto()
        return true
    }

    override suspend fun updateCorners(list: List<Float>) {
        stateTimer?.corners = list
    }

    /** Switches auto capture on, as the capture guide asks. */
    interface CaptureCallback {
        fun setAutoCapture()
        /** The capture screen itself. */
        val activity: CaptureActivity
        /** The guide's other button was clicked. */
        fun onButtonClick() {}
    }

    /** Tells the screen that one of its dialogs is showing, so that no picture is taken meanwhile. */
    interface DialogCallback {
        fun setDialogShowing(showing: Boolean)
        /** The capture screen itself. */
        val host: CaptureActivity
    }

    /** The storage-full sheet's answers. */
    interface StorageFilterCallback {
        fun onPrimary()
        fun onSecondary()
        fun onDismiss()
    }

    /**
     * The screen's answers to its dialogs: the storage-full sheet (go on, or leave without the
     * pages), the capture guide (auto capture) and the shown/hidden state of a dialog.
     */
    inner class CaptureListener : StorageFilterCallback, CaptureCallback, DialogCallback {
        override fun onPrimary() = this@CaptureActivity.setDialogShowing(false)
        override fun onSecondary() = quitDirectly()
        override fun onDismiss() = this@CaptureActivity.setDialogShowing(false)
        override fun setAutoCapture() = this@CaptureActivity.setAutoCapture()
        override val activity: CaptureActivity get() = this@CaptureActivity
        override val host: CaptureActivity get() = this@CaptureActivity
        override fun setDialogShowing(showing: Boolean) = this@CaptureActivity.setDialogShowing(showing)
    }

    companion object {
        /** Request code of the crop screen opened from the camera. */
        const val REQUEST_CROP = 5105

        /** Leaves keeping the pages taken: they go on to the crop screen once saved. */
        fun quitAndSave(activity: CaptureActivity) {
            activity.thisLogic.finishPendingJobs(CaptureActivityHolder(activity), false)
        }
    }
}
