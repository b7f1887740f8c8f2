package zalrorio.scan.pdf.scanner.free.logic.ca

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import app.ai.AiDocumentStore
import app.enums.DocumentType
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView
import testing.MainLooper
import java.io.ByteArrayOutputStream
import java.io.File

/** The device's camera as the test holds it: the shot is a photo of a white page on a dark desk. */
@Implements(Camera::class)
class PhotoCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.DKGRAY)
        android.graphics.Canvas(photo).drawRect(120f, 60f, 520f, 420f, android.graphics.Paint().apply { color = Color.WHITE })
        val bytes = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        jpeg?.onPictureTaken(bytes, null)
    }
}

/** Runs the main looper until [done] holds (the IO work runs on real threads), for at most [seconds]. */
fun idle(seconds: Int = 1, done: () -> Boolean = { false }) {
    repeat(seconds * 20) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
}

/** Opens the camera screen that [intent] starts, on a device that granted the camera, with its preview running. */
fun openCamera(intent: Intent): CaptureActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0 })
    val activity = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
    val surface = activity.getCameraView().getChildAt(0) as SurfaceView
    (shadowOf(surface) as ShadowSurfaceView).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
    assertTrue("the camera's preview runs", MainLooper.runUntil(30) { activity.cameraHelper.isCameraReady() })
    return activity
}

/** Presses the shutter; the page is saved once its crop-and-turn job (started after the picture arrives) is done. */
fun CaptureActivity.shutter() {
    val pages = thisLogic.getSelectedPages().size
    findViewById<View>(R.id.ca_shutter).performClick()
    assertTrue("the page is saved", MainLooper.runUntil(30) {
        stateTimer?.capturing == false && thisLogic.getSelectedPages().size > pages && thisLogic.pendingJobs.all { j -> j.isCompleted }
    })
}

/** Opens the camera as the home screen does, in capture mode [type], does [before] and presses the shutter. */
fun shoot(type: Int, before: (CaptureActivity) -> Unit = {}): CaptureActivity {
    val ctx = RuntimeEnvironment.getApplication()
    val folderId = app.filedata.FileDataRepo.getInstance(ctx).rootFolder.id
    AiDocumentStore.getInstance(ctx).clearDocument(ctx)
    val intent = Intent(ctx, CaptureActivity::class.java)
        .putExtra("mvchf", type).putExtra("yytui", folderId).putExtra("rge", false)
        .putExtra("ifcs", true).putExtra("rb_ifort", false).putExtra("rgecal", false)
    val activity = openCamera(intent)
    before(activity)
    activity.shutter()
    return activity
}


@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class CaptureActivityTest {

    private fun pagesWritten(): List<File> {
        val ctx = RuntimeEnvironment.getApplication()
        val doc = AiDocumentStore.getInstance(ctx).currentDocument
        assertNotNull(doc)
        return doc!!.pages.map { File(it.getRawPath(ctx)) }
    }

    /** The home screen's camera start (document mode): the shot becomes a page of a new document, and done opens the crop screen on it. */
    @Test
    fun shutterWritesADecodablePageIntoTheDocument() {
        val activity = shoot(DocumentType.TYPE_CREATE_NEW.value)
        val pages = pagesWritten()
        assertEquals(1, pages.size)
        val picture = BitmapFactory.decodeFile(pages[0].path)
        assertNotNull(picture)
        assertTrue(picture.width > 0 && picture.height > 0)

        activity.findViewById<View>(R.id.ca_done).performClick()
        idle(2) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CutActivity::class.java.name, next.intent.component!!.className)
        assertEquals(CaptureActivity.REQUEST_CROP, next.requestCode)
    }

    /** The OCR, ID card and erase modes each write the shot as a readable page. */
    @Test
    fun everyCaptureModeWritesItsPage() {
        for (type in listOf(DocumentType.TYPE_CREATE_NEW_OCR, DocumentType.TYPE_CREATE_NEW_ID_CARD, DocumentType.TYPE_CREATE_NEW_ERASE)) {
            shoot(type.value)
            val pages = pagesWritten()
            assertEquals(type.name, 1, pages.size)
            assertNotNull(type.name, BitmapFactory.decodeFile(pages[0].path))
        }
    }
}
