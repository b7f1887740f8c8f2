/*
 * Keeps file-name input valid by refusing an insertion that holds a character from
 * INVALID_FILENAME_CHARS, the same list FileUtil checks against.
 */
package app.fileutil

import android.text.InputFilter
import android.text.Spanned

class FileNameFilter : InputFilter {

    companion object {

        val INVALID_FILENAME_CHARS = listOf<Char>(
            '\"', '*', '/', ':', '<', '>', '?', '\\', '|', 0x7F.toChar())
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        // Every inserted character is checked, and a bad one rejects the whole insertion.
        if (source.isNotEmpty() &&
            source.subSequence(start, end).any { it in INVALID_FILENAME_CHARS }) return ""

        // This measures the field before the edit. At 240 UTF-8 bytes one more insertion still
        // passes, and from 241 bytes every insertion returns "".
        return if (dest.toString().toByteArray().size > 240) "" else null
    }
}
