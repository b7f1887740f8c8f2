package zalrorio.scan.pdf.scanner.free.logic.ca

import app.detect2.CameraPreviewDetectHelper
import app.geometry.AspectRatio
import camera.FrameProcessor

/**
 * Hands the camera's preview frames to the edge detector while auto detection is on
 * ([complexJob]); with it off, frames are dropped.
 */
class CaptureFrames(private val detector: () -> CameraPreviewDetectHelper?) : FrameProcessor {

    /** True while the preview is searched for a page (auto detection / auto capture). */
    @Volatile
    var complexJob: Boolean = true

    fun setActive(active: Boolean) {
        complexJob = active
    }

    override suspend fun processFrame(data: ByteArray, previewSize: AspectRatio, outputRatio: AspectRatio) {
        if (!complexJob) return
        detector()?.handlePreviewData(data, previewSize, outputRatio)
    }
}
