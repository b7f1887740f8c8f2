package zalrorio.scan.pdf.scanner.free.logic.ca

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.a.CropImageView
import app.ai.AiDocumentStore
import app.enums.DocumentType
import app.home.HomeScreen
import app.imagecrop.CropData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView
import testing.MainLooper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import java.io.ByteArrayOutputStream

/**
 * A phone's back camera: its sensor lies landscape, mounted at 90 degrees, so its preview frames
 * and its JPEG pictures show the desk turned a quarter anticlockwise.
 */
@Implements(Camera::class)
class BackCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val bytes = ByteArrayOutputStream().also { sensorFrame(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        jpeg?.onPictureTaken(bytes, null)
    }

    companion object {
        /** The page's corners in the upright view (fractions): top-left, top-right, bottom-left, bottom-right. */
        private val PAGE = floatArrayOf(0.32f, 0.2f, 0.7f, 0.23f, 0.3f, 0.8f, 0.72f, 0.77f)

        /** A white page on a dark desk as the sensor sees it, [w] x [h]. */
        fun sensorFrame(w: Int, h: Int): Bitmap {
            val frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(frame)
            canvas.drawColor(Color.rgb(70, 60, 50))
            // The upright view (h wide, w high) turned a quarter anticlockwise.
            canvas.translate(0f, h.toFloat())
            canvas.rotate(-90f)
            val p = PAGE.mapIndexed { i, f -> f * if (i % 2 == 0) h else w }
            val page = Path().apply { moveTo(p[0], p[1]); lineTo(p[2], p[3]); lineTo(p[6], p[7]); lineTo(p[4], p[5]); close() }
            canvas.drawPath(page, Paint().apply { color = Color.WHITE })
            return frame
        }

        /** The same view as an NV21 preview frame of [w] x [h]. */
        fun previewFrame(w: Int, h: Int): ByteArray {
            val px = IntArray(w * h).also { sensorFrame(w, h).getPixels(it, 0, w, 0, 0, w, h) }
            val nv21 = ByteArray(w * h * 3 / 2) { 128.toByte() }
            for (i in px.indices) nv21[i] = (16 + 0.859f * (0.299f * Color.red(px[i]) + 0.587f * Color.green(px[i]) + 0.114f * Color.blue(px[i]))).toInt().toByte()
            return nv21
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [BackCamera::class], qualifiers = "w411dp-h891dp")
class ScanFromHomeTest : HomeScreen() {

    /** The home screen's camera button opens the camera on the back camera. */
    private fun openCamera(): CaptureActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        AiDocumentStore.getInstance(app).clearDocument(app)
        val main = home().requireActivity()
        // On a first start the main screen opens the camera by itself; this user taps the home camera button.
        shadowOf(app).clearNextStartedActivities()
        main.findViewById<View>(R.id.iv_home_camera).performClick()
        idle()
        val camera = Robolectric.buildActivity(CaptureActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val surface = camera.getCameraView().getChildAt(0) as SurfaceView
        (shadowOf(surface) as ShadowSurfaceView).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        assertTrue(MainLooper.runUntil(5) { camera.cameraHelper.isCameraReady() && camera.getCameraView().previewRect != null })
        return camera
    }

    /** Points the camera at the page until the preview shows its outline, then takes the picture. */
    private fun shoot(camera: CaptureActivity) {
        val device = Shadow.extract<BackCamera>(camera.cameraHelper.camera)
        val size = camera.cameraHelper.previewSize!!
        val frame = BackCamera.previewFrame(size.numerator, size.denominator)
        camera.stateTimer!!.corners = emptyList()
        assertTrue(MainLooper.runUntil(10) { device.invokePreviewCallback(frame); camera.stateTimer!!.corners.size == 8 })
        val pages = AiDocumentStore.getInstance(app).currentDocument?.fileList?.size ?: 0
        camera.findViewById<View>(R.id.ca_shutter).performClick()
        // The picture is saved, turned upright and cropped on the IO threads.
        assertTrue(MainLooper.runUntil(10) {
            val taken = AiDocumentStore.getInstance(app).currentDocument!!.fileList
            camera.stateTimer!!.capturing == false && taken.size == pages + 1 && taken.all { portrait(it.getRawPath(app)) } &&
                camera.thisLogic.pendingJobs.all { it.isCompleted }
        })
    }

    private fun portrait(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(path, it) }.let { it.outHeight > it.outWidth }

    /** Done on the camera opens the crop screen on the pages taken, once their corners are known. */
    private fun cropScreen(camera: CaptureActivity): CutActivity {
        camera.findViewById<View>(R.id.ca_done).performClick()
        assertTrue(MainLooper.runUntil(10) { shadowOf(camera).peekNextStartedActivityForResult() != null })
        val cropIntent = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(CutActivity::class.java.name, cropIntent.component!!.className)
        val crop = Robolectric.buildActivity(CutActivity::class.java, cropIntent).setup().get()
        MainLooper.runUntil(10) { crop.pages.all { CropData.hasAutoCropPoints(it) } && crop.findViewById<CropImageView>(R.id.crop_view)?.drawable != null }
        return crop
    }

    /** True when each corner lies on a corner of the page in [path]: just inside it is page, just outside it is desk. */
    private fun onPageCorners(path: String, p: List<Float>): Boolean {
        val picture = BitmapFactory.decodeFile(path)
        val cx = (p[0] + p[2] + p[4] + p[6]) / 4
        val cy = (p[1] + p[3] + p[5] + p[7]) / 4
        return (0 until 4).all { i ->
            fun grey(t: Float): Int {
                val x = ((p[2 * i] + t * (cx - p[2 * i])) * (picture.width - 1)).toInt().coerceIn(0, picture.width - 1)
                val y = ((p[2 * i + 1] + t * (cy - p[2 * i + 1])) * (picture.height - 1)).toInt().coerceIn(0, picture.height - 1)
                return Color.red(picture.getPixel(x, y))
            }
            grey(0.08f) > 200 && grey(-0.08f) < 120
        }
    }

    /** A page shot from the home screen opens the crop screen on the page's corners; OK goes on to the filters. */
    @Test
    fun aShotOpensTheCropScreenOnThePageCorners() {
        val camera = openCamera()
        shoot(camera)
        val crop = cropScreen(camera)
        val page = crop.pages.single()
        // The found corners reach the crop view once its page is bound again.
        val view = crop.findViewById<CropImageView>(R.id.crop_view)
        assertTrue(MainLooper.runUntil(10) { onPageCorners(page.getRawPath(app), view.getCropPointsOnPercent()) })

        while (shadowOf(crop).nextStartedActivity != null) continue
        crop.findViewById<View>(R.id.layout_next).performClick()
        assertTrue(MainLooper.runUntil(10) { crop.isFinishing })
        assertEquals(FilterActivity::class.java.name, shadowOf(crop).nextStartedActivity.component!!.className)
    }

    /** Two shots in document mode: the counter shows two pages, and each page is turned upright and opened on its corners. */
    @Test
    fun twoShotsAreCountedAndEachPageIsCropped() {
        val camera = openCamera()
        shoot(camera)
        shoot(camera)
        val counter = camera.findViewById<TextView>(R.id.cover_batch_count)
        assertEquals(View.VISIBLE, counter.visibility)
        assertEquals("2", counter.text.toString())
        val crop = cropScreen(camera)
        assertEquals(2, crop.pages.size)
        for (page in crop.pages) assertTrue(onPageCorners(page.getRawPath(app), CropData.getCropPointList(page)))
    }

    /** The ID card mode's "Both sides" takes the card in two pages, each opened on its corners. */
    @Test
    fun bothSidesMakesATwoPageIdCard() {
        val camera = openCamera()
        (camera.panelView.getSvCaptureTypes().getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // The layout chosen last time is remembered: one side first, then both sides.
        val layouts = camera.panelView.idCardTypeCoverView.getChildAt(0) as ViewGroup
        layouts.getChildAt(0).performClick()
        assertEquals(DocumentType.TYPE_CREATE_NEW_ID_SINGLE, camera.thisLogic.docType)
        layouts.getChildAt(1).performClick()
        assertEquals(DocumentType.TYPE_CREATE_NEW_ID_CARD, camera.thisLogic.docType)
        shoot(camera)
        shoot(camera)
        val crop = cropScreen(camera)
        assertEquals(DocumentType.TYPE_CREATE_NEW_ID_CARD, crop.documentType)
        assertEquals(2, crop.pages.size)
        for (page in crop.pages) assertTrue(onPageCorners(page.getRawPath(app), CropData.getCropPointList(page)))
    }
}
