package app.misc

import model.Document
import undo.EditOperation

/**
 * Finds where an edit of the Word undo history sits in the document now, from the text saved
 * around it when it was made (anchorBefore, the text just before it; anchorAfter, the text just
 * after it). Other edits may have moved the text since, so the saved offset is only a hint.
 */
object OffsetLocator {
    /** How far from the saved offset the anchors are looked for. */
    private const val WINDOW = 2048L

    /**
     * The offset in [doc] where [op] starts: the place nearest its saved start offset where
     * anchorBefore ends and anchorAfter follows (the edit's own text may sit in between); the
     * saved offset itself when the operation has no anchors; -1 when it lies outside the document
     * or the anchors are found nowhere near it.
     */
    @JvmStatic
    fun locate(op: EditOperation, doc: Document): Long {
        val length = doc.length
        val saved = op.startOffset
        val before = op.anchorBefore.orEmpty()
        val after = op.anchorAfter.orEmpty()
        if (before.isEmpty() && after.isEmpty()) {
            return if (saved in 0..length) saved else -1
        }
        val from = (saved - WINDOW - before.length).coerceIn(0, length)
        val to = (saved + WINDOW + after.length).coerceIn(0, length)
        if (from >= to) return -1
        val text = doc.getText(from, to) ?: return -1
        // With a text before the edit, the edit starts where that text ends; with only a text
        // after it, where that text begins.
        val anchor = if (before.isNotEmpty()) before else after
        val shift = if (before.isNotEmpty()) before.length else 0
        // Found by that text alone, an insert still standing in the document starts its length earlier.
        val inserted = if (before.isEmpty() && op.operationType.toInt() == 0x4000) op.getInsertText().orEmpty() else ""
        var best = -1L
        var index = text.indexOf(anchor)
        while (index >= 0) {
            val position = index + shift - (if (inserted.isNotEmpty() && text.startsWith(inserted, index - inserted.length)) inserted.length else 0)
            val followed = before.isEmpty() || after.isEmpty() || text.indexOf(after, position) >= 0
            val candidate = from + position
            if (followed && (best < 0 || Math.abs(candidate - saved) < Math.abs(best - saved))) {
                best = candidate
            }
            index = text.indexOf(anchor, index + 1)
        }
        return best
    }
}
