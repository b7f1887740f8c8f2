/*
 * Suspends on the adapter's getAutoJude, passing null, and returns its result unchanged.
 */
package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.FilterListAdapter

suspend fun getAutoJude(adapter: FilterListAdapter): Any? {
    return adapter.getAutoJude(null)
}
