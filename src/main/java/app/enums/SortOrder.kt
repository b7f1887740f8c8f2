package app.enums

/**
 * The page order of a document view under the name the list adapters use for it.
 */
typealias SortOrder = FirstOnTop
