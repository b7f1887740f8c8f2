package app.data.dao

/**
 * The type converters of the app database's DAOs. The enum and JSON columns are converted inline
 * in the adapters and cursor reads, so it holds no conversions of its own.
 */
class DocConverters

/**
 * The converters under the name FileDao_Impl uses.
 */
typealias DocumentView = DocConverters
