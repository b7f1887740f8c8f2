package app.util

/** The list helpers under the name some callers import them by. */
typealias ListUtils = lists.ListUtils
