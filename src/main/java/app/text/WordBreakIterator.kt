package app.text

import java.text.BreakIterator

/** The word boundary finder shared by line layout; a user locks this holder while it works. */
class WordBreakIterator private constructor() {
    @JvmField
    val iterator: BreakIterator = BreakIterator.getWordInstance()

    companion object {
        @JvmStatic
        val instance = WordBreakIterator()
    }
}
