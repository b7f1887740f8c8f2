/*
 * Runs a single-shot signature camera: the shutter button and the volume key both call takePhoto,
 * which writes the shot to the scan image path. The camera helper then calls back
 * onTakePhotoFinished. That callback crops and rotates the file off the main thread and opens the
 * signature crop screen. The capturing flag is shared by these steps and blocks a new shot until
 * the previous one is handled.
 */
package zalrorio.scan.pdf.scanner.free.logic.ca

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.Size
import android.view.View
import android.widget.Toast
import app.capture.cut.CameraBaseActivity
import app.filedata.FileDataRepo
import camera.FrameProcessor
import camerabase.CameraSettings
import app.geometry.AspectRatio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity

/**
 * Takes a photo of a handwritten signature into the scan image file and opens the signature crop
 * screen on it; that screen's result (the signature's path under "resultPath") is returned.
 */
class CaptureSignatureActivity : CameraBaseActivity() {

    private var capturing = false
    /**
     * Last known device orientation, passed to takePicture so the shot is saved turned the right
     * way.
     */
    private var orientation = 0

    override fun getLayoutId(): Int = R.layout.activity_capture

    override fun initViews() {
        super.initViews()
        findViewById<View>(R.id.ca_shutter)?.setOnClickListener { takePhoto() }
        findViewById<View>(R.id.ca_done)?.visibility = View.GONE
    }

    /** The signature camera does not look for pages in the preview. */
    override fun createCameraSettings(): CameraSettings = object : FrameProcessor {
        override suspend fun processFrame(data: ByteArray, previewSize: AspectRatio, outputRatio: AspectRatio) {}
    }

    override fun onSettingsReturned() {
        cameraHelper.openCamera()
    }

    override fun onResumeCamera() {}

    override fun onVolumeKeyPressed() = takePhoto()

    override fun onDeviceOrientationChanged(orientation: Int) {
        // An unknown reading is skipped, so the last valid orientation stays in use.
        if (orientation != android.view.OrientationEventListener.ORIENTATION_UNKNOWN) this.orientation = orientation
    }

    override fun onPreviewSizeChanged(previewSize: Size) {}

    private fun photoPath(): String = FileDataRepo.getInstance(this).getScanImagePath(this)

    fun takePhoto() {
        // A shot already in progress, or a camera that is not ready, makes the press do nothing.
        if (capturing || !cameraHelper.isCameraReady()) return
        capturing = true
        playShutterSound()
        // Creates the folder of the photo path so the picture can be written there.
        java.io.File(photoPath()).parentFile?.mkdirs()
        cameraHelper.takePicture(false, photoPath(), orientation, cameraView.height, this, emptyList())
    }

    override fun onTakePhotoFinished(
        isFront: Boolean, cropRect: Rect?, scale: Float?, rotation: Float?, zoomSteps: List<Float>, isStorageError: Boolean
    ) {
        // A missing crop rect, scale or rotation means the shot failed; the flag is cleared so the
        // shutter works again.
        if (cropRect == null || scale == null || rotation == null) {
            capturing = false
            Toast.makeText(this, if (isStorageError) R.string.capture_storage_error else R.string.capture_error, Toast.LENGTH_SHORT).show()
            return
        }
        launch {
            // The flag stays set until the file is cropped, so no new shot rewrites it mid-crop.
            withContext(Dispatchers.IO) { cropAndRotateImage(photoPath(), cropRect, scale, rotation) }
            capturing = false
            startActivityForResult(Intent(this@CaptureSignatureActivity, CutSignatureActivity::class.java), REQUEST_CUT_SIGNATURE)
        }
    }

    override fun onPictureResult(
        hasSelection: Boolean, cropRect: Rect?, scale: Float?, rotation: Float?, cropList: List<String>, success: Boolean
    ) {
        capturing = false
        if (!success) Toast.makeText(this, R.string.capture_error, Toast.LENGTH_SHORT).show()
    }

    override fun onCustomActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result is passed on and closes this screen; after a cancel the camera stays
        // open for another shot.
        if (requestCode == REQUEST_CUT_SIGNATURE && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    companion object {
        const val REQUEST_CUT_SIGNATURE = 5201
    }
}
