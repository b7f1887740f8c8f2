package document

/**
 * What a capture does with its document (create, add, retake, edit), under the name the scan
 * helpers use: the same enum as app.enums.FilterOperation, which [ScanType] holds as its mode.
 */
typealias ScanMode = app.enums.FilterOperation
