/*
 * Checks under Robolectric that PackageInfoUtil.getVersionCode reads version code 1 for the test
 * application, and that the app_name string resource resolves to "PDF Scanner".
 */
package app.fileutil

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zalrorio.scan.pdf.scanner.free.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackageInfoUtilTest {

    @Test
    fun readsVersionCodeAndAppNameFromTheLinkedManifestAndResources() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(1L, PackageInfoUtil.getVersionCode(context))
        assertEquals("PDF Scanner", context.getString(R.string.app_name))
    }
}
