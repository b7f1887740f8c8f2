package app.enums

/**
 * What a capture is for: creating a new document (0-5), adding pages to an open one (6-11), each in
 * the six capture kinds (document, OCR, one ID card side, both sides, passport, erase), or retaking
 * one page (12-15). The order is the meaning: the scan, crop, filter and analytics code maps
 * ordinals 1-5 and 7-11 in pairs. [value] is the id passed in intents and stored in preferences;
 * [maxCount] is how many pages one capture takes; [operation] tells create, add and retake apart.
 * Also read as document.ScanType by the scan helpers.
 */
enum class DocumentType(
    val value: Int,
    val captureType: CaptureType,
    val operation: FilterOperation,
    val maxCount: Int
) {
    TYPE_CREATE_NEW(1, CaptureType.NORMAL_DOC, FilterOperation.CREATE_NEW, Int.MAX_VALUE),
    TYPE_CREATE_NEW_OCR(2, CaptureType.OCR, FilterOperation.CREATE_NEW, Int.MAX_VALUE),
    TYPE_CREATE_NEW_ID_SINGLE(3, CaptureType.ID_CARD, FilterOperation.CREATE_NEW, 1),
    TYPE_CREATE_NEW_ID_CARD(4, CaptureType.ID_CARD, FilterOperation.CREATE_NEW, 2),
    TYPE_CREATE_NEW_ID_PASSPORT(5, CaptureType.ID_CARD, FilterOperation.CREATE_NEW, 1),
    TYPE_CREATE_NEW_ERASE(6, CaptureType.ERASE, FilterOperation.CREATE_NEW, 1),
    TYPE_ADD_NEW(7, CaptureType.NORMAL_DOC, FilterOperation.ADD_NEW, Int.MAX_VALUE),
    TYPE_ADD_NEW_OCR(8, CaptureType.OCR, FilterOperation.ADD_NEW, Int.MAX_VALUE),
    TYPE_ADD_NEW_ID_SINGLE(9, CaptureType.ID_CARD, FilterOperation.ADD_NEW, 1),
    TYPE_ADD_NEW_ID_CARD(10, CaptureType.ID_CARD, FilterOperation.ADD_NEW, 2),
    TYPE_ADD_NEW_ID_PASSPORT(11, CaptureType.ID_CARD, FilterOperation.ADD_NEW, 1),
    TYPE_ADD_NEW_ERASE(12, CaptureType.ERASE, FilterOperation.ADD_NEW, 1),
    TYPE_RETAKE_CACHE_FROM_CROP(13, CaptureType.NORMAL_DOC, FilterOperation.RETAKE_FROM_PROCESSING, 1),
    TYPE_RETAKE_CACHE_FROM_FILTER(14, CaptureType.NORMAL_DOC, FilterOperation.RETAKE_FROM_PROCESSING, 1),
    TYPE_RETAKE_FROM_FILE_LIST(15, CaptureType.NORMAL_DOC, FilterOperation.RETAKE_FROM_RESULT, 1),
    TYPE_RETAKE_FROM_RESULT_OCR(16, CaptureType.OCR, FilterOperation.RETAKE_FROM_RESULT, 1);

    /** [value] under the names its callers read it by. */
    val code: Int get() = value
    val id: Int get() = value
    val typeId: Int get() = value
    val data: Int get() = value
    val index: Int get() = value

    /** [operation] under the names its callers read it by. */
    val filterOperation: FilterOperation get() = operation
    val mode: FilterOperation get() = operation

    /** [maxCount] as the picker reads it: 1 for a single-page capture. */
    val flag: Int get() = maxCount
}
