/*
 * These tests put a FileNameFilter on a Robolectric EditText, append text and read back what the
 * filter let in. Characters that a file name can't hold are dropped one at a time, a pasted chunk
 * holding one is refused whole, and a name at the byte limit takes nothing more.
 */
package app.fileutil

import android.app.Application
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileNameFilterTest {

    private fun nameField(): EditText =
        EditText(RuntimeEnvironment.getApplication()).apply { filters = arrayOf(FileNameFilter()) }

    @Test
    fun aTypedCharacterThatNoFileNameMayHoldIsDropped() {
        val field = nameField()
        // Each entry is appended as its own edit, so "/", ":" and "?" are judged alone and dropped
        // while "Scan" and " 2" pass, which gives "Scan 2".
        for (typed in listOf("Scan", "/", ":", " 2", "?")) field.append(typed)
        assertEquals("Scan 2", field.text.toString())
    }

    @Test
    fun aPastedNameWithAForbiddenCharacterBeforeItsEndIsDropped() {
        val field = nameField()
        field.append("Scan/2")
        // "Scan/2" arrives as one edit, so the field stays empty rather than keeping "Scan2".
        assertEquals("", field.text.toString())
    }

    @Test
    fun aNameOverTheByteLimitTakesNoMoreText() {
        val field = nameField()
        field.append("a".repeat(241))
        field.append("b")
        // All 241 single-byte characters are kept, but the appended "b" is refused.
        assertEquals("a".repeat(241), field.text.toString())
    }
}
