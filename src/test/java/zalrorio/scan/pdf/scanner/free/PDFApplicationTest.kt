/*
 * Checks that the manifest's application records a positive start time during onCreate, no later
 * than a moment taken after Robolectric created it.
 */
package zalrorio.scan.pdf.scanner.free

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PDFApplicationTest {

    @Test
    fun theManifestsApplicationRecordsItsStartTimeOnCreate() {
        val before = System.currentTimeMillis()
        val app = RuntimeEnvironment.getApplication() as PDFApplication
        assertTrue(app.startTime in 1..before)
    }
}
