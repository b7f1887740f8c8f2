/*
 * Refreshes a non-null holder with the true flag, only when adapter.isAttached is false.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

internal suspend fun cropBitmapUpdateCoroutine(
    adapter: FilterPicAdapter,
    filterViewHolder: FilterPicAdapter.FilterViewHolder?
) {
    if (adapter.isAttached) return
    if (filterViewHolder != null) {
        adapter.refreshHolder(filterViewHolder, true)
    }
}
