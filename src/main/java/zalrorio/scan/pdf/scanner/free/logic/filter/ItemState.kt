/*
 * Sealed item state whose shown cases, all data-free objects, mark empty, loading or failed items.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

sealed class ItemState {
    object Empty : ItemState()
    object Loading : ItemState()
    object Failed : ItemState()
}
