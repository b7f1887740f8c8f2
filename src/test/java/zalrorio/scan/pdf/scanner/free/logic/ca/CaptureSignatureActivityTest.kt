/*
 * Opens the signature camera directly, with the camera permission granted and the PhotoCamera
 * shadow in place. It starts the preview by hand and presses the shutter. The test passes when the
 * signature crop screen is started for a result and a decodable photo sits at the repository's
 * scan image path.
 */
package zalrorio.scan.pdf.scanner.free.logic.ca

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import app.filedata.FileDataRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class CaptureSignatureActivityTest {

    /** The sign dialog's scan: the shot is saved as the signature photo and the signature crop screen opens on it. */
    @Test
    fun shotOpensTheSignatureCropOnThePhoto() {
        val ctx = RuntimeEnvironment.getApplication()
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        // This registers a single camera, id 0 with facing 0 (the back camera), so the activity
        // has a device to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0 })
        val camera = Robolectric.buildActivity(CaptureSignatureActivity::class.java, Intent(ctx, CaptureSignatureActivity::class.java)).setup().get()
        // The preview surface is the camera view's first child. Robolectric does not create
        // surfaces by itself, so every surfaceCreated callback is invoked manually on the next
        // line.
        val surface = camera.cameraView.getChildAt(0) as SurfaceView
        (shadowOf(surface) as ShadowSurfaceView).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // idle(1) is at most 20 looper turns of 50 ms, and it returns early once the camera
        // reports ready.
        idle(1) { camera.cameraHelper.isCameraReady() }
        camera.findViewById<View>(R.id.ca_shutter).performClick()
        // This waits up to 5 seconds for the crop start. peek leaves the start recorded so the
        // next line can take it.
        idle(5) { shadowOf(camera).peekNextStartedActivityForResult() != null }

        val next = shadowOf(camera).nextStartedActivityForResult
        assertEquals(CutSignatureActivity::class.java.name, next.intent.component!!.className)
        assertEquals(CaptureSignatureActivity.REQUEST_CUT_SIGNATURE, next.requestCode)
        // A decodable image at the scan path shows the JPEG from PhotoCamera was written before
        // the crop screen opened.
        assertNotNull(BitmapFactory.decodeFile(FileDataRepo.getInstance(ctx).getScanImagePath(ctx)))
    }
}
