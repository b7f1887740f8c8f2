/*
 * Strips matching characters from typed or pasted text before an Android text field accepts it.
 * One precompiled pattern runs over each incoming chunk. The filter hands back either the chunk
 * itself or a copy with every match deleted.
 */
package app.pdf.textedit

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class EmojiInputFilter : InputFilter {
    val emojiPattern: Pattern = Pattern.compile(
        "(?:[\ud83c\udc00-\ud83c\udfff]|" +
                "[\ud83d\udc00-\ud83d\udfff]|" +
                "[\u2600-\u26ff]\ufe0f?|" +
                "[\u2600-\u27ff]|" +
                "[\ud83c\udf00-\ud83d\uddff]|" +
                "[\ud83e\udd00-\ud83e\udee3]|" +
                "[\ud83d\ude00-\ud83d\ude4f]|" +
                "[\ud83d\ude80-\ud83d\udeff]|" +
                "[\u2700-\u27bf]\ufe0f?|" +
                "\u24c2\ufe0f?|" +
                "[\ud83c\udde6-\ud83c\uddff]{1,2}|" +
                "[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|" +
                "[#*0-9]\ufe0f?\u20e3|" +
                "[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|" +
                "[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|" +
                "[\u2934\u2935]\ufe0f?|" +
                "[\u3030\u303d]\ufe0f?|" +
                "[\u3297\u3299]\ufe0f?|" +
                "[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|" +
                "[\u203c\u2049]\ufe0f?|" +
                "[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|" +
                "[\u00a9\u00ae]\ufe0f?|" +
                "[\u2122\u2139]\ufe0f?|" +
                "\ud83c\udc04\ufe0f?|" +
                "\ud83c\udccf\ufe0f?|" +
                "[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?|" +
                "[\udbc2\udc4c\ufe0f])",
        Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
    )

    /**
     * Android calls this with the incoming text in source. The dest text and the offset arguments
     * are not consulted here.
     */
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Return null to keep the input as-is, or return an empty string to remove it
        source ?: return null
        val matcher = emojiPattern.matcher(source)
        // find() only tests for a first match. replaceAll then resets the matcher and deletes
        // every match, so "a" followed by two matches comes back as "a".
        if (matcher.find()) {
            // Emoji found, replace it with an empty string
            return matcher.replaceAll("")
        }
        // No emoji, keep the input
        return source
    }
}
