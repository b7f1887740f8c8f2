/*
 * Runs one camera through the legacy android.hardware.Camera API for a capture screen. The host's
 * callbacks set the started flag and call startPreview or stopPreview, which post an OpenTask or a
 * UiTask to the main handler. openCamera picks the first back-facing camera, and
 * configureParameters then sets its orientation, preview size, picture size, focus mode and flash
 * mode. Preview frames go one at a time to an optional FrameProcessor on the IO dispatcher, and
 * each buffer is handed back to the camera afterwards. takePicture shoots a JPEG under a
 * ten-second timeout, and the companion's computeCropResult works out the crop rectangle, scale
 * and rotation for the saved image.
 */
package camera

import android.app.ActivityManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import androidx.appcompat.app.a.CameraView
import app.anim.OpenTask
import app.ai.file.AiDocumentLambda
import app.ai.file.DocumentView as AiDocumentOrder
import app.ai.file.MultiComparator
import app.ai.file.CheckRecordContinuation as MultiComparatorOrder
import app.bridge2.ErrorLogger
import app.capture.cut.CameraBaseActivity
import app.capture.cut.TimeoutTask
import app.fragment.UiTask
import app.geometry.AspectRatio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import office.layout.LayoutHelper
import sizing.CameraSizes
import java.io.File
import kotlin.math.abs

/**
 * Passing checkMemory as true turns on the memory-aware picture size search in
 * configureParameters. A null frameProcessor means preview frames are only received and their
 * buffers returned.
 */
class CameraHelper(
    internal val context: app.capture.cut.CameraBaseActivity,
    @JvmField internal val scope: CameraBaseActivity,
    private val ioScope: CameraBaseActivity,
    private val frameProcessor: FrameProcessor?,
    private val checkMemory: Boolean
) : CameraView.a_2, CameraView.b, Camera.PreviewCallback {

    /**
     * Set by openCamera to the index of the chosen camera, and cleared together with camera when
     * no camera is found or opening fails.
     */
    internal var cameraId: Int? = null
    @JvmField internal var camera: Camera? = null
    internal var cameraView: CameraView? = null

    /**
     * Holds width as numerator and height as denominator, as configureParameters passes them to
     * setPreviewSize. configureParameters, takePicture and onPreviewFrame all return early while
     * it is null.
     */
    @JvmField internal var previewSize: app.geometry.AspectRatio? = null
    /**
     * Records the size that configureParameters last applied with setPictureSize.
     */
    private var pictureSize: app.geometry.AspectRatio? = null
    internal var thumbnailSize: app.geometry.AspectRatio? = null
    internal var targetSize: app.geometry.AspectRatio? = null

    /**
     * Has three states: null before the first start or stop, then true or false. Because of the
     * null state, the first call to startPreview and the first call to stopPreview both go ahead.
     */
    @JvmField internal var previewStarted: Boolean? = null
    /**
     * Holds whether the host currently allows the preview to run. startPreview does nothing while
     * it is false.
     */
    private var rotation: Int = 0

    var focusThread: Thread? = null
    internal var flashOn = false
    internal var autoFocusEnabled = false

    /**
     * The compensation is set once, when the helper is built. It is then combined with each level
     * from c.
     */
    private val exposureController = ExposureController().apply {
        compensation = 1f
    }
    @JvmField internal var dispatcher: kotlinx.coroutines.Job? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the helper. The open
     * and close tasks and the capture timeout are all posted to it.
     */
    @JvmField internal val mainHandler = Handler()

    /** The follow-up posted after a focus result; removed when the screen goes. */
    var pendingTask: Runnable? = null

    private var started = false
    @JvmField internal var pendingCaptureTimeout: app.capture.cut.TimeoutTask? = null
    private var pendingOpenTask: OpenTask? = null
    private var pendingCloseTask: UiTask? = null

    /**
     * When this is false, or frameProcessingPaused is true, frames are not processed; each frame
     * only waits 500 ms before its buffer goes back.
     */
    var frameProcessingEnabled = false
    /**
     * Lets only one frame be in flight at a time; frames that arrive while it is true are dropped.
     */
    var previewBusy = false
    var frameProcessingPaused = false

    var lastTimestamp = 0L
    private var pendingFocusTask: Runnable? = null
    /**
     * Stamped when the helper is built and again at the start of each takePicture.
     */
    @JvmField internal var lastCaptureTime: Long = 0L

    init {
        ArrayList<Any>()
        lastCaptureTime = System.currentTimeMillis()
    }

    /**
     * Clears started before stopping, so a later startPreview call stays a no-op until b or e sets
     * started again.
     */
    override fun a() {
        started = false
        stopPreview()
    }

    /**
     * Forces previewStarted to false before starting, so startPreview posts a fresh task even if
     * it was already marked started.
     */
    override fun b() {
        started = true
        previewStarted = false
        startPreview()
    }

    /**
     * Maps the level linearly before handing it to the exposure controller: 1 gives 0, 0.5 gives
     * -1 and 1.5 gives 1. With no open camera the call is ignored.
     */
    override fun c(level: Float) {
        val cameraInstance = camera ?: return

        exposureController.updateFromStored(cameraInstance, (level - 1) * 2)
    }

    /**
     * Cancels any posted focus follow-up, then runs a FocusTask for the touch point on a new
     * background thread. Only a failure while building or starting that thread is logged here.
     */
    override fun d(x: Float, y: Float, callback: CameraHolder) {
        camera ?: return

        try {
            pendingFocusTask?.let { mainHandler.removeCallbacks(it) }
            val runnable = FocusTask(this, x, y, callback)

            Thread { runnable.invoke() }.start()

        } catch (throwable: Exception) {
            ErrorLogger.log("ocvcxyf", throwable)
        }
    }

    /**
     * Starts the preview only if it has not been started yet. Unlike b, it leaves previewStarted
     * untouched.
     */
    override fun e() {
        if (!started) {
            started = true
            startPreview()
        }
    }

    /**
     * Turns a touch point given as fractions of the view (0 to 1) into a square focus area in the
     * camera's -1000..1000 space. Each side is clamped before the square is rotated back by the
     * display orientation. For x = y = 0.5 the centre is (0, 0) and the area is (-50, -50, 50,
     * 50). For x = 1.0, right would be 1050 and is clamped to 1000. mapRect then returns the
     * bounding box of the rotated square.
     */
    fun getFocusArea(x: Float, y: Float): Rect {
        val normalizedX = (x * 2000f - 1000).toInt()
        val normalizedY = (y * 2000f - 1000).toInt()
        val halfSize = 100f * 1f
        val realSize = halfSize.toInt() / 2

        var left = normalizedX - realSize
        if (left > 1000) {
            left = 1000
        } else if (left < -1000) {
            left = -1000
        }

        var top = normalizedY - realSize
        if (top > 1000) {
            top = 1000
        } else if (top < -1000) {
            top = -1000
        }

        var right = normalizedX + realSize
        if (right > 1000) {
            right = 1000
        } else if (right < -1000) {
            right = -1000
        }

        var bottom = normalizedY + realSize
        bottom = if (bottom > 1000) 1000 else if (bottom < -1000) -1000 else bottom

        val rectF = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        val activeCameraId = cameraId

        if (activeCameraId != null) {
            val matrix = Matrix()
            matrix.setRotate(
                (-CameraSizes.getDisplayOrientation(context, activeCameraId)).toFloat(),
                0f,
                0f
            )
            matrix.mapRect(rectF)
        }

        return Rect(
            LayoutHelper.roundFloatToInt(rectF.left),
            LayoutHelper.roundFloatToInt(rectF.top),
            LayoutHelper.roundFloatToInt(rectF.right),
            LayoutHelper.roundFloatToInt(rectF.bottom)
        )
    }

    /**
     * This is the same set of fields that takePicture needs; when any one is missing, takePicture
     * returns without calling its callback.
     */
    fun isCameraReady(): Boolean {
        return camera != null &&
                cameraId != null &&
                previewSize != null &&
                targetSize != null &&
                thumbnailSize != null
    }

    /**
     * Keeps at most one OpenTask queued: an earlier one that has not run yet is removed before the
     * new one is posted.
     */
    fun startPreview() {
        if (!started) {
            return
        }

        if (previewStarted == true) {
            return
        }

        previewStarted = true
        pendingOpenTask?.let { mainHandler.removeCallbacks(it) }
        pendingOpenTask = OpenTask(this, 21).also { mainHandler.post(it) }
    }

    /**
     * Mirrors startPreview: any UiTask still waiting is removed, and a new one is posted.
     */
    fun stopPreview() {
        if (previewStarted == false) {
            return
        }

        previewStarted = false
        pendingCloseTask?.let { mainHandler.removeCallbacks(it) }
        pendingCloseTask = UiTask(this, 21).also { mainHandler.post(it) }
    }


    /**
     * Chooses the first camera whose facing is 0, which is CAMERA_FACING_BACK in the platform API.
     * Any exception is logged and falls through to the reset at the end. That also covers the case
     * where Camera.open fails after cameraId was already set.
     */
    fun openCamera() {
        try {
            val cameraCount = Camera.getNumberOfCameras()
            val cameraInfo = Camera.CameraInfo()

            for (index in 0 until cameraCount) {
                Camera.getCameraInfo(index, cameraInfo)
                // Setting the fields and returning here is the only way the method ends with a
                // camera; every other path clears both fields.
                if (cameraInfo.facing == 0) {
                    cameraId = index
                    camera = Camera.open(index)
                    return
                }
            }
        }
        catch (throwable: Exception) {
            ErrorLogger.log("xcbehwrtjhrj", throwable)
        }

        cameraId = null
        camera = null
    }

    /**
     * Needs camera, cameraId and previewSize, so it must run after openCamera and after
     * previewSize has been set; otherwise it returns without changing anything. All changes are
     * collected on one Parameters object and applied together at the end.
     */
    fun configureParameters() {
        val cameraInstance = camera ?: return
        val parameters = cameraInstance.parameters
        val currentCameraId = cameraId ?: return
        val selectedPreviewSize = previewSize ?: return

        cameraInstance.setDisplayOrientation(
            CameraSizes.getDisplayOrientation(
                context,
                currentCameraId
            )
        )

        val previewWidth = selectedPreviewSize.numerator
        val previewHeight = selectedPreviewSize.denominator
        parameters.setPreviewSize(previewWidth, previewHeight)

        // Only sizes of at least 1920x1080 pixels are ranked. The ranking order comes from the
        // comparator and decides which size wins among equals in every search below.
        val pictureSizes = cameraInstance.parameters.supportedPictureSizes
        val rankedSizes = ArrayList<app.geometry.AspectRatio>()
        for (candidate in pictureSizes) {
            if (candidate.width * candidate.height >= 1920 * 1080) {
                rankedSizes.add(
                    app.geometry.AspectRatio(
                        candidate.width,
                        candidate.height
                    )
                )
            }
        }

        rankedSizes.sortWith(MultiComparatorOrder(MultiComparator(4), 3))

        val previewRatio = selectedPreviewSize.ratio
        // Tries a series of strategies and returns from the first that gives a size. The order is
        // the low-memory search, a preview-ratio match near the largest 4:3 or 16:9 area, the
        // first ranked size, the first supported size, and finally CameraSizes.defaultSize.
        val bestPictureSize = run {
            // The memory-aware path runs only when checkMemory is set and neither the manufacturer
            // nor the brand contains the fixed name.
            if (checkMemory &&
                !Build.MANUFACTURER.contains(
                    "Nothing",
                    ignoreCase = true
                ) &&
                !Build.BRAND.contains("Nothing", ignoreCase = true)
            ) {
                val totalMemoryMb = try {
                    val memoryInfo = ActivityManager.MemoryInfo()
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    activityManager.getMemoryInfo(memoryInfo)
                    memoryInfo.totalMem / 1024L / 1024L
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    // A failed memory query counts as 1024 MB, which always leads into the
                    // low-memory search.
                    1024L
                }

                // The division is integer division, so anything under 8192 MB qualifies; for
                // example, 8000 MB gives 7.
                if (totalMemoryMb / 1024L < 8L) {
                    val compatibleSizes = ArrayList<app.geometry.AspectRatio>()
                    for (size in rankedSizes) {
                        // Keeps only sizes whose ratio is within 0.01 of the preview's ratio.
                        if (abs(previewRatio - size.ratio) < 0.01) {
                            compatibleSizes.add(size)
                        }
                    }

                    val cappedSizes = ArrayList(compatibleSizes)
                    cappedSizes.sortWith(
                        AiDocumentOrder(
                            AiDocumentLambda(2),
                            3
                        )
                    )

                    val previewArea = previewWidth * previewHeight
                    // Picks the first size, in the new order, that is at least as large as the
                    // preview and at most 9,000,000 pixels. If none fits, the search falls through
                    // to the general rules.
                    for (size in cappedSizes) {
                        val pictureArea = size.numerator * size.denominator
                        if (previewArea <= pictureArea && pictureArea <= 9000000) {
                            return@run size
                        }
                    }
                }
            }

            // Finds the first 4:3 size and the first 16:9 size in ranked order; the loop stops as
            // soon as both are found.
            var pictureSize4x3: app.geometry.AspectRatio? = null
            var pictureSize16x9: app.geometry.AspectRatio? = null
            for (size in rankedSizes) {
                val pictureArea = size.numerator * size.denominator
                if (pictureArea < 1920 * 1080) {
                    continue
                }

                val ratio = size.ratio
                if (pictureSize4x3 == null && abs(ratio - (4f / 3f)) < 0.01) {
                    pictureSize4x3 = size
                }
                if (pictureSize16x9 == null && abs(ratio - (16f / 9f)) < 0.01) {
                    pictureSize16x9 = size
                }
                if (pictureSize4x3 != null && pictureSize16x9 != null) {
                    break
                }
            }

            // maxArea is the larger of the two areas found. It stays 0 when neither ratio exists,
            // and then any size matching the preview ratio passes the next check.
            var maxArea = 0
            if (pictureSize4x3 != null) {
                maxArea =
                    maxOf(maxArea, pictureSize4x3.numerator * pictureSize4x3.denominator)
            }
            if (pictureSize16x9 != null) {
                maxArea =
                    maxOf(maxArea, pictureSize16x9.numerator * pictureSize16x9.denominator)
            }

            // Returns the first ranked size within 0.01 of the preview ratio that has at least
            // three quarters of maxArea. For example, with 4000x3000 and 4000x2250 found, maxArea
            // is 12,000,000, the threshold is 9,000,000, and a 16:9 preview accepts 4000x2250.
            for (size in rankedSizes) {
                val ratio = size.ratio
                val matchesPreviewRatio = abs(previewRatio - ratio) < 0.01
                val largeEnough = size.numerator * size.denominator >= maxArea * 3 / 4
                if (matchesPreviewRatio && largeEnough) {
                    return@run size
                }
            }

            if (rankedSizes.isNotEmpty()) {
                return@run rankedSizes[0]
            }

            // Reached only when no size is 1920x1080 or larger. The list from the camera is sorted
            // in place and its first entry is used.
            pictureSizes.sortWith(MultiComparatorOrder(MultiComparator(3), 2))
            if (pictureSizes.isNotEmpty()) {
                return@run app.geometry.AspectRatio(
                    pictureSizes[0].width,
                    pictureSizes[0].height
                )
            }

            CameraSizes.defaultSize
        }

        parameters.setPictureSize(bestPictureSize.numerator, bestPictureSize.denominator)
        pictureSize = bestPictureSize

        // Prefers continuous-picture focus, then auto, then continuous-video. autoFocusEnabled is
        // true only for the auto mode. If none of the three is supported, both the focus mode and
        // the flag keep their earlier values.
        val supportedFocusModes = parameters.supportedFocusModes
        if (supportedFocusModes != null && supportedFocusModes.isNotEmpty()) {
            if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                autoFocusEnabled = false
            } else if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                autoFocusEnabled = true
            } else if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                autoFocusEnabled = false
            }
        }

        // With flash wanted, torch is preferred over on. If neither mode is supported, or off is
        // not supported when flash is unwanted, the flash mode is left as it was.
        val supportedFlashModes = parameters.supportedFlashModes
        if (supportedFlashModes != null && supportedFlashModes.isNotEmpty()) {
            if (flashOn) {
                if (parameters.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                } else if (parameters.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                }
            } else if (parameters.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
        }

        cameraInstance.parameters = parameters
    }


    /**
     * Records the wish first, so that a camera opened later gets it from configureParameters. If a
     * camera is already open, the same flash rules are applied to it at once. Any failure is
     * logged.
     */
    fun setFlashEnabled(enabled: Boolean) {
        try {
            flashOn = enabled
            val cameraInstance = camera ?: return
            val parameters = cameraInstance.parameters
            val supportedFlashModes = parameters.supportedFlashModes

            if (supportedFlashModes != null && supportedFlashModes.isNotEmpty()) {
                if (flashOn) {
                    if (parameters.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    } else if (parameters.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                    }
                } else if (parameters.supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }
            }

            cameraInstance.parameters = parameters
        } catch (throwable: Throwable) {
            ErrorLogger.log("xbeheheh", throwable)
        }
    }

    /**
     * Requires the five fields that isCameraReady checks, and returns silently if one is missing.
     * The PictureCallback receives copies of the current sizes and camera id, so later changes to
     * the fields do not affect a capture already in progress.
     */
    fun takePicture(
        hasSelection: Boolean,
        filePath: String,
        thumbnailRotation: Int,
        thumbnailHeight: Int,
        callback: CameraBaseActivity,
        cropList: List<String>
    ) {
        val cameraInstance = camera ?: return
        val activeCameraId = cameraId ?: return
        val activePreviewSize = previewSize ?: return
        val activeTargetSize = targetSize ?: return
        val activeThumbnailSize = thumbnailSize ?: return

        // Shutter sound is turned off only where the camera reports that it can be disabled. A
        // failure here is logged, and the picture is still taken.
        try {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(activeCameraId, cameraInfo)
            if (cameraInfo.canDisableShutterSound) {
                cameraInstance.enableShutterSound(false)
            }
        } catch (throwable: Throwable) {
            ErrorLogger.log("xbeh3ehe", throwable)
        }

        try {
            lastCaptureTime = System.currentTimeMillis()
            cameraInstance.takePicture(
                null,
                null,
                PictureCallback(
                    this,
                    callback,
                    hasSelection,
                    cropList,
                    activeCameraId,
                    filePath,
                    thumbnailHeight,
                    activePreviewSize,
                    activeTargetSize,
                    activeThumbnailSize,
                    thumbnailRotation
                )
            )

            // Posts a TimeoutTask to fire ten seconds after the shot is requested.
            pendingCaptureTimeout = TimeoutTask(this, callback, hasSelection, cropList)
            mainHandler.postDelayed(pendingCaptureTimeout!!, 10000L)
        } catch (throwable: Throwable) {
            // On failure, whatever timeout is stored is removed and the callback gets a result
            // with no data and false. This way the caller is answered even when no picture is
            // taken.
            pendingCaptureTimeout?.let { mainHandler.removeCallbacks(it) }
            callback.onPictureResult(hasSelection, null, null, null, cropList, false)
            ErrorLogger.log("gjryjerery", throwable)
        }
    }

    /**
     * Drops the frame while another is being handled, or when the data, camera, preview size, view
     * or preview rectangle is missing. In those cases the buffer is not handed back.
     */
    override fun onPreviewFrame(data: ByteArray?, frameCamera: Camera?) {
        if (previewBusy) {
            return
        }

        if (data == null) {
            return
        }

        if (frameCamera == null) {
            return
        }

        val activePreviewSize = previewSize ?: return
        val activeCameraView = cameraView ?: return
        val previewRect = activeCameraView.previewRect ?: return
        previewBusy = true
        // The work runs on the IO dispatcher, so the processor never blocks the thread that
        // delivers frames. previewBusy is cleared only after the buffer has been dealt with.
        scope.launch(Dispatchers.IO) {
            previewBusy = true
            if (!frameProcessingEnabled || frameProcessingPaused) {
                delay(500L)
            } else {
                val processor = frameProcessor
                if (processor != null) {
                    // The processor gets the frame together with the preview size and the
                    // on-screen preview rectangle's width and height.
                    val outputRatio = app.geometry.AspectRatio(
                        previewRect.width(),
                        previewRect.height()
                    )
                    processor.processFrame(data, activePreviewSize, outputRatio)
                }
            }

            // The buffer goes back to the camera for refilling only while the camera is open and
            // the preview is marked started. After a stop, the buffer is left out of the queue.
            if (camera != null &&
                cameraId != null &&
                previewBusy &&
                previewStarted == true
            ) {
                frameCamera.addCallbackBuffer(data)
            }

            previewBusy = false
        }
    }


    /** Creates the file at [path] and its folders ([createFile]). */
    fun prepareFile(path: String): File = createFile(path)

    /**
     * The crop, scale and turn of a taken picture ([computeCropResult]), null when the picture
     * cannot be read. As the capture passes them, [displayRotation] is the longest side allowed
     * (the preview's height) and [zoomLevel] the device's turn.
     */
    fun processAndSave(
        jpegData: ByteArray, cameraId: Int, displayRotation: Int, previewRect: app.geometry.AspectRatio,
        pictureRect: app.geometry.AspectRatio, cropRect: app.geometry.AspectRatio, zoomLevel: Int
    ): Triple<Rect, Float, Float>? {
        // computeCropResult reports failure as three nulls, so any null part here becomes a null
        // result.
        val (rect, scale, rotation) =
            computeCropResult(this, jpegData, cameraId, zoomLevel, pictureRect, previewRect, cropRect, displayRotation)
        return if (rect != null && scale != null && rotation != null) Triple(rect, scale, rotation) else null
    }

    companion object {


        /**
         * Finds the part of a JPEG to keep, how much to shrink it and how far to turn it. Only the
         * image bounds are decoded, not the pixels. The crop is first trimmed to targetRatio, then
         * trimmed further to the shape of the preview as reduced to that ratio and capped by
         * maxSize. The result is mapped to sensor pixels, and the scale keeps the longest side
         * within maxDimension. Any failure is logged and returned as three nulls.
         */
        fun computeCropResult(
            helper: CameraHelper,
            data: ByteArray,
            cameraId: Int,
            sensorOffset: Int,
            targetRatio: app.geometry.AspectRatio,
            previewSize: app.geometry.AspectRatio,
            maxSize: app.geometry.AspectRatio,
            maxDimension: Int
        ): Triple<Rect?, Float?, Float?> {
            return try {
                val bounds = BitmapFactory.Options()
                bounds.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(data, 0, data.size, bounds)

                // These are the JPEG's own pixel sizes, before any rotation.
                val width = bounds.outWidth
                val height = bounds.outHeight

                val displayOrientation =
                    CameraSizes.getDisplayOrientation(helper.context, cameraId)

                var targetRatio = targetRatio
                val sourceRatio: Float
                val rect: Rect
                // Only 90 and 270 reach this branch. In both, the crop is worked out in the
                // rotated frame, as upright as the screen whose shape the target ratio is: the
                // width and height of the image are swapped here, and the rectangle is mapped back
                // to sensor pixels further down.
                if (displayOrientation != 0 && displayOrientation % 180 != 0) {
                    // Rotated image: crop in the swapped coordinate space
                    sourceRatio = height * 1.0f / width
                    rect = Rect(0, 0, height, width)
                } else {
                    sourceRatio = width * 1.0f / height
                    rect = Rect(0, 0, width, height)
                }

                // Centres the crop. For example, a 4000x3000 image at 90 degrees gives the
                // rectangle (0, 0, 3000, 4000) with a source ratio of 0.75; a target ratio of 0.5
                // gives a cropped width of 2000 and an inset of 500, so the rectangle becomes
                // (500, 0, 2500, 4000).
                if (sourceRatio > targetRatio.ratio) {
                    val croppedWidth = rect.height() * targetRatio.ratio
                    val inset = ((rect.width() - croppedWidth) / 2.0f).toInt()
                    rect.set(rect.left + inset, rect.top, rect.right - inset, rect.bottom)
                } else {
                    val croppedHeight = rect.width() / targetRatio.ratio
                    val inset = ((rect.height() - croppedHeight) / 2.0f).toInt()
                    rect.set(rect.left, rect.top + inset, rect.right, rect.bottom - inset)
                }

                // Shrinks the preview to the target ratio, keeping the side that fits. For
                // example, a preview of 1080x1920 (ratio 0.5625) against a target of 0.5 becomes
                // 960x1920.
                val adjustedPreviewSize = if (previewSize.ratio > targetRatio.ratio) {
                    app.geometry.AspectRatio(
                        (targetRatio.ratio * previewSize.denominator).toInt(),
                        previewSize.denominator
                    )
                } else {
                    app.geometry.AspectRatio(
                        previewSize.numerator,
                        (previewSize.numerator / targetRatio.ratio).toInt()
                    )
                }

                // Each side is capped separately, so the capped shape can differ from the target
                // ratio.
                val clampedWidth = if (adjustedPreviewSize.numerator > maxSize.numerator) {
                    maxSize.numerator
                } else {
                    adjustedPreviewSize.numerator
                }
                val clampedHeight = if (adjustedPreviewSize.denominator > maxSize.denominator) {
                    maxSize.denominator
                } else {
                    adjustedPreviewSize.denominator
                }

                // Trims only the bottom of the crop when the capped shape is wider than the
                // target. For example, with 960x1600 (ratio 0.6) and a crop 2000 wide, the height
                // becomes about 3333 and the bottom moves up by 666.
                if (targetRatio.ratio < clampedWidth * 1.0f / clampedHeight) {
                    val croppedHeight = rect.width() / (clampedWidth * 1.0f / clampedHeight)
                    val inset = (rect.height() - croppedHeight).toInt()
                    rect.set(rect.left, rect.top, rect.right, rect.bottom - inset)
                }

                // Maps the crop from the rotated frame back to the unrotated image. With width
                // 4000 and height 3000 at 90 degrees, the rectangle (500, 0, 2500, 4000) becomes
                // (0, 500, 4000, 2500).
                val safeRect = when (displayOrientation) {
                    90 -> Rect(rect.top, height - rect.right, rect.bottom, height - rect.left)
                    180 -> Rect(
                        width - rect.right,
                        height - rect.bottom,
                        width - rect.left,
                        height - rect.top
                    )

                    270 -> Rect(width - rect.bottom, rect.left, width - rect.top, rect.right)
                    else -> rect
                }

                // Scales only when a side exceeds maxDimension, and bases the scale on the longer
                // side. For example, a 4000x2000 crop with a limit of 2000 gives 0.5.
                val finalScale =
                    if (safeRect.width() > maxDimension || safeRect.height() > maxDimension) {
                        val largestSide = if (safeRect.width() < safeRect.height()) {
                            safeRect.height()
                        } else {
                            safeRect.width()
                        }
                        (maxDimension * 1.0f) / largestSide
                    } else {
                        1.0f
                    }

                // Adds the offset to the display orientation and wraps at 360; for example, 90 +
                // 270 gives 0.
                val normalizedRotation = (displayOrientation + sensorOffset) % 360
                Triple(safeRect, finalScale, normalizedRotation.toFloat())
            } catch (throwable: Throwable) {
                ErrorLogger.log("rchsr", throwable)
                Triple(null, null, null)
            }
        }

        /**
         * Missing parent folders are created first; createNewFile leaves an existing file in
         * place.
         */
        fun createFile(path: String): File {
            val file = File(path)
            if (file.parentFile != null && !file.parentFile.exists()) {
                file.parentFile?.mkdirs()
            }

            file.deleteOnExit()
            file.createNewFile()
            return file
        }
    }
}
