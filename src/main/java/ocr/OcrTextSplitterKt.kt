package ocr

import app.bridge2.ErrorLogger

/**
 * Check if the string contains any CJK characters.
 */
internal fun containsCjk(s: String): Boolean {
    for (i in s.indices) {
        val c = s.get(i)
        // Checks single UTF-16 units, so supplementary characters and unlisted blocks, such as CJK
        // extensions, never count.
        val block = Character.UnicodeBlock.of(c)
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
            || block == Character.UnicodeBlock.HIRAGANA
            || block == Character.UnicodeBlock.KATAKANA
            || block == Character.UnicodeBlock.HANGUL_SYLLABLES
            || block == Character.UnicodeBlock.HANGUL_JAMO
            || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
        ) {
            return true
        }
    }
    return false
}

/**
 * Tokenize a string into blocks based on OcrTextPatterns.
 * By default, Latin/Cyrillic words are kept whole; for CJK text, falls back to per-character.
 */
internal fun tokenize(input: String): List<String> =
    OcrTextPatterns.tokenPattern
        .findAll(input)
        .map(MatchResult::value).toList()

/**
 * Parse a raw OCR text into a list of flatten blocks, marking the first token of each line.
 */
internal fun splitOcrBlocks(inputText: String): ArrayList<OCRBlockFlatten> {
    val blocks = ArrayList<OCRBlockFlatten>()
    try {
        // Any trailing "\r" on a line is removed by trim() below.
        val lines = inputText.split("\n")
        for (line in lines) {
            val trimmed = line.trim() // drop leading/trailing spaces
            // An empty line splits to [""], which yields no tokens, so blank lines add no blocks.
            val words = trimmed.split(Regex("\\s+")) // split on whitespace
            for ((wi, word) in words.withIndex()) {
                val tokens = tokenize(word)
                for ((ti, token) in tokens.withIndex()) {
                    // Only the first token of the first word is marked. For example, "Hi, you"
                    // gives "Hi" (true), "," (false) and "you" (false).
                    val isFirst = (wi == 0 && ti == 0)
                    blocks.add(OCRBlockFlatten(token, isFirst))
                }
            }
        }
    } catch (e: Exception) {
        // On an exception, the blocks built so far are still returned.
        ErrorLogger.logError("splitOCRBlocks error", e)
    }
    return blocks
}
