/*
 * Callbacks, by position, for page removal, page change and checked-state change.
 */
package app.crop

interface CropChangeListener {
    fun onPageRemoved(position: Int)
    fun onPageChanged(position: Int)
    fun onPageStateChanged(position: Int, checked: Boolean)
}
