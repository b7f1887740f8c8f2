/*
 * Callback for a list item's position and whether its data is valid.
 */
package app.crop

interface ItemStateListener {
    fun onItemStateChanged(position: Int, validData: Boolean)
}
