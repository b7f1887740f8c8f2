package document

/**
 * The kinds of scanned document the analytics tell apart: a document, OCR, the three ID card
 * layouts and erase.
 */
enum class ScanCategory {
    DOC,
    OCR,
    ID_CARD_SINGLE_SIDE,
    ID_CARD_DOUBLE_SIDE,
    ID_CARD_PASSPORT,
    ERASE
}
