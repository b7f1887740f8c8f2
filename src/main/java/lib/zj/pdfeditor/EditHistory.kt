package lib.zj.pdfeditor

import ink.InkStroke

/** The reader's undone doodle strokes as its redo reads them: oldest first, each with its page. */
object EditHistory {

    /** An undone [action] (a stroke) drawn on page [pageIndex]. */
    class Entry(val pageIndex: Int, val action: InkStroke)

    /** [DrawCache.redoList] with the page of each stroke; a stroke of no known page is left out. */
    val redoList: List<Entry>
        get() = DrawCache.redoList.mapNotNull { s -> DrawCache.strokePages[s]?.let { Entry(it, s) } }
}
