package listeners

/** Follows the font size list of the text editor. */
interface FontSizeListener {
    /** The editor view that owns the list. */
    val host: Any
}
