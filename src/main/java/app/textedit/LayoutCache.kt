package app.textedit

/**
 * Layout state of a page list: the handler now in charge of its layout work. A [PageListBinding]
 * puts its own handler back here when the list resets.
 */
class LayoutCache {

    /** Takes a page list's layout work. */
    interface Handler

    @JvmField
    var handler: Handler? = null
}
