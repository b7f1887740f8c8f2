/*
 * Checks that a page's filter settings survive a JSON round trip through FilterDataHelper, and how
 * older JSON whose sharpen entries carry only one value is read and written back.
 */
package app.imagecrop

import android.app.Application
import app.filter.AdjustType
import app.filter.FilterType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterDataTest {

    @Test
    fun pageFilterSettingsReadBackAsSaved() {
        val saved = FilterData(FilterType.B_W)
        saved.adjustableParaHashMap[AdjustType.BRIGHTNESS] = AdjustValue(0.7f, 0.2f)
        saved.adjustableParaHashMap[AdjustType.SHARPEN] = AdjustValue(0.3f, 1.5f)

        // The object read back must equal the saved one, both adjust entries included.
        assertEquals(saved, FilterDataHelper.fromJson(FilterDataHelper.toJson(saved)))
    }

    @Test
    fun sharpenWithoutRealValueIsRemappedFromTheOldScale() {
        val json = """{"filter_type":"GRAY","para_list":[{"type":"SHARPEN","value":0.75},{"type":"SHARPEN","value":0.25}]}"""
        val old = """{"filter_type":"GRAY","para_list":[{"type":"SHARPEN","value":0.75}]}"""

        // Worked case: a single old SHARPEN value of 0.75 reads back as 0.5, while a second
        // SHARPEN entry of 0.25 after it makes the value read 0. Both keep -9999 as their second
        // number.
        assertEquals(AdjustValue(0.5f, -9999f), FilterDataHelper.fromJson(old)!!.adjustableParaHashMap[AdjustType.SHARPEN])
        assertEquals(AdjustValue(0f, -9999f), FilterDataHelper.fromJson(json)!!.adjustableParaHashMap[AdjustType.SHARPEN])
        // An empty string gives null, not an object.
        assertNull(FilterDataHelper.fromJson(""))
    }

    @Test
    fun oldSharpenKeepsItsValueWhenSavedAndReadAgain() {
        val old = FilterDataHelper.fromJson("""{"filter_type":"GRAY","para_list":[{"type":"SHARPEN","value":0.75}]}""")

        // Writing the remapped value and reading it again must not change it a second time.
        assertEquals(old, FilterDataHelper.fromJson(FilterDataHelper.toJson(old)))
    }
}
