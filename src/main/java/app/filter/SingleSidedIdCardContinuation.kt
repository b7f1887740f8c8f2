/*
 * Suspends on the activity's single-sided ID card step with false and returns its result.
 */
package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

suspend fun processIdCardSingleSided(activity: FilterActivity): Any? {
    return activity.processIdCardSingleSided(false)
}
