package zalrorio.scan.pdf.scanner.free.logic.ca

import ai.folder.AiFile
import android.content.Intent
import android.graphics.Rect
import android.util.Size
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.a.CameraView
import app.ai.AiDocumentStore
import app.capture.cut.CameraBaseActivity
import app.capture.cut.FinishCallbackHolder
import app.capture.cut.finishCapture
import app.detect2.CameraPreviewDetectHelper
import app.detect2.PreviewDetectListener
import app.geometry.AspectRatio
import camerabase.CameraSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.anim.CameraAnimView

/**
 * The camera opened from the crop screen to add pages: each picture taken becomes a page of the
 * add document; done saves them and returns RESULT_OK to the crop screen.
 */
class CaptureCutAddActivity : CameraBaseActivity(), PreviewDetectListener {

    lateinit var panelView: CaptureCutAddCoverView

    /** The live edge detector; it also times the detect/hold/capture states. */
    var detectHelper: CameraPreviewDetectHelper? = null

    /** Flies each page taken automatically into the batch thumbnail. */
    val cameraAnimView: CameraAnimView get() = findViewById(R.id.ca_anim_view)

    private val frames = CaptureFrames { detectHelper }
    private val captureJobs = ArrayList<Job>()
    private var capturing = false
    private var orientation = 0

    override fun getLayoutId(): Int = R.layout.activity_capture

    override fun initViews() {
        super.initViews()
        panelView = findViewById(R.id.ca_cover_view)
        detectHelper = CameraPreviewDetectHelper(this, this)
        findViewById<View>(R.id.ca_shutter)?.setOnClickListener { takePhoto() }
        findViewById<View>(R.id.ca_done)?.setOnClickListener { handleFinishCallback(FinishCallbackHolder(this), false) }
        val store = AiDocumentStore.getInstance(this)
        if (store.addDocument == null) store.createAddDocument(this)
    }

    fun getCameraView(): CameraView = cameraView
    fun getPreviewView(): CameraView = cameraView
    fun getAutoDetectHelper(): CaptureFrames = frames
    /** The preview's page search, stopped when the screen finishes. */
    fun getCaptureController(): CaptureFrames = frames

    override fun createCameraSettings(): CameraSettings = frames

    override fun onSettingsReturned() {
        cameraHelper.openCamera()
    }

    override fun onResumeCamera() {
        detectHelper?.registerSensors()
        detectHelper?.setStateTimed(1)
    }

    override fun onPause() {
        detectHelper?.unregisterSensors()
        super.onPause()
    }

    override fun onVolumeKeyPressed() = takePhoto()

    override fun onCustomActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onDeviceOrientationChanged(orientation: Int) {
        if (orientation != android.view.OrientationEventListener.ORIENTATION_UNKNOWN) {
            this.orientation = orientation
            panelView.setOrientationAngle(orientation)
        }
    }

    override fun onPreviewSizeChanged(previewSize: Size) {
        detectHelper?.previewSize = AspectRatio(previewSize.width, previewSize.height)
    }

    /** The pages added so far. */
    fun getAiFileList(): List<AiFile> = AiDocumentStore.getInstance(this).addDocument?.fileList.orEmpty()

    /** 1 lets the panel take a picture, 0 blocks it while one is handled. */
    fun setPanelState(state: Int) = panelView.setPanelEnabled(state == 1)

    fun resetCaptureUi() = panelView.resetPanel()

    fun takePhoto() {
        if (capturing || !cameraHelper.isCameraReady()) return
        capturing = true
        detectHelper?.capturing = true
        playShutterSound()
        cameraHelper.takePicture(false, newPage().getRawPath(this), orientation, cameraView.height, this, emptyList())
    }

    private fun newPage(): AiFile {
        val store = AiDocumentStore.getInstance(this)
        if (store.addDocument == null) store.createAddDocument(this)
        val time = System.currentTimeMillis()
        val page = AiFile(dirPath = "pf/ca_fo/ca_add_doc", fileName = time.toString(), createTime = time, lastEditTime = time)
        store.addDocument?.fileList?.add(page)
        return page
    }

    override fun onTakePhotoFinished(
        isFront: Boolean, cropRect: Rect?, scale: Float?, rotation: Float?, zoomSteps: List<Float>, isStorageError: Boolean
    ) {
        val page = getAiFileList().lastOrNull()
        if (page == null || cropRect == null || scale == null || rotation == null) {
            if (page != null) AiDocumentStore.getInstance(this).addDocument?.fileList?.remove(page)
            releaseCaptureJobs()
            showCaptureError()
            return
        }
        captureJobs.add(launch(Dispatchers.IO) {
            cropAndRotateImage(page.getRawPath(this@CaptureCutAddActivity), cropRect, scale, rotation)
        })
        panelView.setAiFileList(getAiFileList())
        panelView.showBatchPreview()
        releaseCaptureJobs()
    }

    override fun onPictureResult(
        hasSelection: Boolean, cropRect: Rect?, scale: Float?, rotation: Float?, cropList: List<String>, success: Boolean
    ) {
        releaseCaptureJobs()
        if (!success) showCaptureError()
    }

    fun showCaptureError() {
        Toast.makeText(this, R.string.capture_error, Toast.LENGTH_SHORT).show()
    }

    /** True when every picture taken has been written, so the pages can be handed on. */
    fun tryAcquireCapture(holder: FinishCallbackHolder, wait: Boolean): Boolean {
        markJobDone()
        return captureJobs.isEmpty()
    }

    /** Forgets the picture jobs that have finished. */
    fun markJobDone() {
        captureJobs.removeAll { it.isCompleted }
    }

    /** The shutter can be used again. */
    fun releaseCaptureJobs() {
        capturing = false
        detectHelper?.capturing = false
    }

    /** Done: once the pictures are written the pages go back to the crop screen. */
    fun handleFinishCallback(holder: FinishCallbackHolder, force: Boolean) = addCapturedPages()

    /** Set while taken pages wait to be handed on until the panel has been refreshed. */
    var pendingAdd = false

    /** Hands the pages taken back to the crop screen. */
    fun addCapturedPages() {
        pendingAdd = false
        launch { finishCapture(this@CaptureCutAddActivity) }
    }

    // PreviewDetectListener: the detector's view of this screen.
    override fun isReady(): Boolean = !isFinishing && !capturing && cameraHelper.isCameraReady()

    override fun onStateChanged(state: Int) {}

    override fun takeCapture(): Boolean = false

    override suspend fun updateCorners(list: List<Float>) {
        detectHelper?.corners = list
    }
}
