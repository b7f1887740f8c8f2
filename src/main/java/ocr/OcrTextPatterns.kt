package ocr

import java.util.regex.Pattern

/**
 * Patterns for splitting text into “word” blocks:
 * - Default: Latin/Cyrillic/Arabic words, numbers, symbols
 * - CJK: fallback to per-character grouping
 */
internal object OcrTextPatterns {
    // Compiled on initialization but not used for tokenizing
    private val basicTokenPattern: Pattern = Pattern.compile(
        "(\\p{Nd}+)|(\\p{Script=Latin}\\p{L}&&[^\\p{Script=Cyrillic}\\p{Script=Han}]+)|(\\p{Script=Cyrillic}+)|(\\p{Script=Arabic}+)|[\\p{Script=Han}\\p{Script=Hiragana}\\p{Script=Katakana}\\p{Script=Hangul}]|(\\p{So}|[\\u20A0-\\u20CF])|([^\\p{Alnum}\\p{Script=Han}])|(\\p{L}+)"
    )

    // Combine Devanagari, Latin/Cyrillic words (with optional apostrophe), numbers, and symbols
    val tokenPattern: Regex = Regex(
        "(?:[\\p{InDevanagari}&&\\P{M}](?:\\p{M}|[\\u200C\\u200D])*)+|" +              // Devanagari grapheme cluster
                "(?:[\\p{InBengali}&&\\P{M}](?:\\p{M}|[\\u200C\\u200D])*)+|" + // Bengali grapheme cluster
                "(\\p{Nd}+)|" +
                "(\\p{Script=Latin}+[\\p{M}']*)|" +                                  // Latin word with optional combining marks/apostrophe
                "(\\p{Script=Cyrillic}+)|" +
                "(\\p{Script=Arabic}+)|" +
                "[\\p{Script=Han}\\p{Script=Hiragana}\\p{Script=Katakana}\\p{Script=Hangul}]|" +
                "(\\p{So}|[\\u20A0-\\u20CF]|[\\u3040-\\u309F]|[\\u30A0-\\u30FF])|" +  // Symbols
                "([^\\p{Alnum}\\p{Script=Han}])|" +                                   // Punctuation
                "(\\p{L}+)"
    )
}
