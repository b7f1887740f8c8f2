package app.ai.file

import ai.folder.AiFile

/**
 * A copy of the pages in page order (pageOrder, then creation time, see AiDocumentLambda 0); with
 * firstOnTop false the last page comes first.
 */
fun sortAiFilesByDate(files: List<AiFile>, firstOnTop: Boolean): ArrayList<AiFile> {
    val byPageOrder = AiDocumentLambda(0)
    val sorted = ArrayList(files.sortedWith { a, b -> byPageOrder(a, b) as Int })
    if (!firstOnTop) sorted.reverse()
    return sorted
}
