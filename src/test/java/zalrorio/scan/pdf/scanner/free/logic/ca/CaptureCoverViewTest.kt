/*
 * Shoots in document mode through shoot, tapping a capture type in the camera panel before the
 * shutter. It then reads the only page of the current document. The PhotoCamera shadow and native
 * graphics give the capture a real JPEG to save.
 */
package zalrorio.scan.pdf.scanner.free.logic.ca

import android.view.ViewGroup
import app.ai.AiDocumentStore
import app.enums.AiFileType
import app.enums.DocumentType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class CaptureCoverViewTest {

    /** Opened for documents, a tap on the OCR type in the cover's type row makes the shot an OCR page. */
    @Test
    fun theTypeRowSwitchesTheCaptureType() {
        shoot(DocumentType.TYPE_CREATE_NEW.value) { camera ->
            val row = camera.panelView.getSvCaptureTypes().getChildAt(0) as ViewGroup
            row.getChildAt(1).performClick()
        }
        // single() fails if the shot produced no page or more than one.
        val page = AiDocumentStore.getInstance(RuntimeEnvironment.getApplication()).currentDocument!!.fileList.single()
        assertEquals(AiFileType.OCR, page.aiFileType)
    }
}
