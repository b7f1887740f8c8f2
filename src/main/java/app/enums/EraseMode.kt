package app.enums

/**
 * The page type under the name the scan, erase and analytics code uses for it.
 */
typealias EraseMode = AiFileType
