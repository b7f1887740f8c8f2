package listeners

/** Follows the font size list of the text editor. */
interface FontSizeListener
