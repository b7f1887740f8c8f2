package app.tools

/**
 * The tools that the home screen and the tools grid offer. The order is part of the meaning: the
 * home dispatcher branches on the ordinal, and saved selections store the names.
 */
enum class FeatureType {
    SCAN_DOCS,
    SCAN_ID_CARD,
    SCAN_PASSPORT,
    IMPORT_FILES,
    EXTRACT_TEXT,
    IMPORT_IMG,
    SHARE_PDF,
    SHARE_JPG,
    SHARE_TXT,
    WORD_TO_PDF,
    PDF_TO_WORD,
    EDIT_PDF,
    EDIT_WORD,
    SIGN,
    SMART_ERASE,
    PDF_TO_IMG,
    WATERMARK,
    DOODLE,
    COMPRESS_PDF,
    MERGE
}
