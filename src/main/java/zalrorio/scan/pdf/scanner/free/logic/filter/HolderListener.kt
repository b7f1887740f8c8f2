/*
 * Declares how to refresh a filter holder at an index, look up a holder's index, and read page
 * state.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

interface HolderListener {
    fun updateHolder(holder: FilterPicAdapter.FilterViewHolder, index: Int, needNotify: Boolean)
    fun indexOf(holder: FilterPicAdapter.FilterViewHolder): Int
    val state: FilterPicAdapter.PageState
}
