package camera

import app.geometry.AspectRatio

/**
 * Receives each camera preview frame (NV21 bytes) with the preview size and the size of the view
 * it is shown in, off the main thread.
 */
interface FrameProcessor {
    suspend fun processFrame(data: ByteArray, previewSize: AspectRatio, outputRatio: AspectRatio)
}
