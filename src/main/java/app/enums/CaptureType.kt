package app.enums

/**
 * The capture modes of the camera screen, in the order of its mode strip: documents, OCR, ID cards
 * (single side, both sides or passport) and erase.
 */
enum class CaptureType {
    NORMAL_DOC,
    OCR,
    ID_CARD,
    ERASE
}
