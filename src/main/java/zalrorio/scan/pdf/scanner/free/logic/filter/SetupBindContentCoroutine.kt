/*
 * Refreshes the holder with the false flag, unlike the crop update path.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

internal suspend fun setupBindContentCoroutine(
    loader: FilterRenderHelper,
    holder: FilterPicAdapter.FilterViewHolder
) {
    loader.adapter.refreshHolder(holder, false)
}
