package document

/**
 * The scan features a new document starts from (document, OCR, ID card, erase), under the name
 * the scan helpers use: the capture modes of app.enums.CaptureType, in the same order.
 */
typealias ScanFeature = app.enums.CaptureType
