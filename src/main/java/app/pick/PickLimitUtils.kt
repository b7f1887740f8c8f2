package app.pick

import app.enums.DocumentType

/** The picker's page limit for a capture kind. */
object PickLimitUtils {
    /** True when [type] takes a bounded number of pages (an ID card side, a passport, a retake). */
    fun hasLimit(type: DocumentType): Boolean = type.maxCount != Int.MAX_VALUE
}
