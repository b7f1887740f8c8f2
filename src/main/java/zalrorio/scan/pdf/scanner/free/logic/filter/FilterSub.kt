package zalrorio.scan.pdf.scanner.free.logic.filter

/**
 * Subscription steps of the filter screens: unlocking the paid filters.
 */
sealed class FilterSub {
    /** The user asked to unlock the paid filters. */
    object Unlock : FilterSub()
}
