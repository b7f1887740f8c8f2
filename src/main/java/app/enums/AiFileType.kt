package app.enums

/**
 * How a page (AiFile) was made: a plain scan, an erase or OCR result, an import, or a detected
 * card or form type. Stored in the `fil` table by constant name.
 */
enum class AiFileType {
    DOC,
    ERASE,
    OCR,
    IMPORT,
    TYPE_ID_CARD,
    TYPE_BCARD,
    TYPE_CERTIFICATE,
    TYPE_DOCUMENT,
    TYPE_INVOICE,
    TYPE_FORM,
}
