package app.cache

/**
 * The version key of a picture file (its last edit time) under the name the AI filter tasks use.
 */
typealias LongHolder = app.image.LongHolder
