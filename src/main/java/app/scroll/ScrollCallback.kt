/*
 * Callback for page-scroll progress and for the handle being hidden.
 */
package app.scroll

interface ScrollCallback {
    fun onPageScrolled(currentPage: Int, totalPages: Int)
    fun onHandleHidden()
}
