/*
 * Reads the holder's current binding position and asks the adapter's net filter loader to process
 * that position for the given filter type, with the false flag.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import app.filter.FilterType
import zalrorio.scan.pdf.scanner.free.utils.getBindingPosition

internal suspend fun mayProcessNetFilterCoroutine(
    renderHelper: FilterRenderHelper,
    holder: FilterPicAdapter.FilterViewHolder,
    type: FilterType
) {
    val adapter = renderHelper.adapter
    val position = holder.getBindingPosition()
    adapter.netFilterLoader.processNetFilter(position, false, type)
}
