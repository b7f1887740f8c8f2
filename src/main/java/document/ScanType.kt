package document

/**
 * The capture purpose under the name the scan helpers use for it: the same constants, ordinals
 * and id as app.enums.DocumentType, which is the one enum behind both names.
 */
typealias ScanType = app.enums.DocumentType
